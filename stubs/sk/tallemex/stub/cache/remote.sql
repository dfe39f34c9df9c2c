-- The back office's tables that the iscache synchronizer reads and writes, for the Cache
-- stand-in (CacheServer). Codes and dates as the synchronizer sends them (dates as yyyyMMdd).
CREATE SCHEMA RegPokladna;
CREATE SCHEMA RegPokladna_Lock;
CREATE SCHEMA SkladyaFak;
CREATE SCHEMA Ciselniky;
CREATE SCHEMA Security;
CREATE SCHEMA Module_POS;

CREATE TABLE RegPokladna.Synchronizacia (ico VARCHAR(20), Pokladna VARCHAR(10), ZdrojHodnoty VARCHAR(30), Hodnota VARCHAR(255), Cas TIMESTAMP);
CREATE TABLE RegPokladna.Tovary (ico VARCHAR(20), KodTovaru VARCHAR(30), NazovTovaru VARCHAR(255), DoplnkovyNazov VARCHAR(255),
  DruhZasob VARCHAR(10), TypZasob VARCHAR(10), sadzbaDPH DOUBLE PRECISION, rabat DOUBLE PRECISION, KodObalu VARCHAR(30),
  PCE DOUBLE PRECISION, MJ VARCHAR(10));
CREATE TABLE RegPokladna.Mnozstva (ico VARCHAR(20), KodTovaru VARCHAR(30), Sklad VARCHAR(30), Sarza VARCHAR(30),
  Mnozstvo DOUBLE PRECISION DEFAULT 0, Predavam DOUBLE PRECISION DEFAULT 0, Pcena DOUBLE PRECISION DEFAULT 0,
  PcenaSDPH DOUBLE PRECISION DEFAULT 0, SkladovaCena DOUBLE PRECISION DEFAULT 0);
CREATE TABLE RegPokladna.ZmeneneTovary (ico VARCHAR(20), StaryTovar VARCHAR(30), NovyTovar VARCHAR(30));
CREATE TABLE RegPokladna.povolene_dsz (ico VARCHAR(20), pokladna VARCHAR(10), druh_zasob VARCHAR(10));
CREATE TABLE RegPokladna.Pokladne (ico VARCHAR(20), pokladna VARCHAR(10), datum VARCHAR(8), CasOtvorenia TIMESTAMP, CasUzavierky TIMESTAMP);
CREATE TABLE RegPokladna.ZoznamPokladni (ico VARCHAR(20), Pokladna VARCHAR(10), Aktivita INT, NazovPokladne VARCHAR(255));
CREATE TABLE RegPokladna.Uctenky (ico VARCHAR(20), datum VARCHAR(8), pokladna VARCHAR(10), uctenka VARCHAR(20), referent VARCHAR(30),
  OBP VARCHAR(30), ObchodnyZastupca VARCHAR(30), zapisujem INT);
CREATE TABLE RegPokladna.PredanePolozky (ico VARCHAR(20), datum VARCHAR(8), pokladna VARCHAR(10), uctenka VARCHAR(20), polozka INT,
  KodTovaru VARCHAR(30), Sarza VARCHAR(30), sklad VARCHAR(30), Ccena DECIMAL(18,4), cena DECIMAL(18,4), sadzbaDPH DECIMAL(6,2),
  mnozstvo DECIMAL(18,4), zlava DECIMAL(18,4));
CREATE TABLE RegPokladna.Referenti (ico VARCHAR(20), Referent VARCHAR(30), Meno VARCHAR(255), MenoPreTlac VARCHAR(255), heslo VARCHAR(255),
  aktivny INT DEFAULT 1, zmenitHeslo INT DEFAULT 0);

CREATE TABLE SkladyaFak.Objednavky (ico VARCHAR(20), OObjednavka VARCHAR(30), Odberatel VARCHAR(30), ZalohaSk DOUBLE PRECISION, DatumVystavenia INT, Sklad VARCHAR(30));
CREATE TABLE SkladyaFak.OObjednanyTovar (ico VARCHAR(20), OObjednavka VARCHAR(30), KodTovaru VARCHAR(30), Sklad VARCHAR(30),
  mnozstvo DOUBLE PRECISION, vybavenemnozstvo DOUBLE PRECISION DEFAULT 0, rabat DOUBLE PRECISION, CenabezDPH DOUBLE PRECISION);
CREATE TABLE SkladyaFak.DodaciList (ico VARCHAR(20), DodaciList VARCHAR(30), Odberatel VARCHAR(30), DatumVystavenia VARCHAR(8), Faktura VARCHAR(30));
CREATE TABLE SkladyaFak.DodaciListPolozka (ico VARCHAR(20), DodaciList VARCHAR(30), Tovar VARCHAR(30), Sarza VARCHAR(30), Sklad VARCHAR(30),
  Mnozstvo DOUBLE PRECISION, PredajnaCenaBezDph DOUBLE PRECISION, Dph DOUBLE PRECISION);
CREATE TABLE SkladyaFak.Rezervacie (ico VARCHAR(20), Rezervacia VARCHAR(30), Odberatel VARCHAR(30), Sklad VARCHAR(30), ZalohaSk DOUBLE PRECISION, DatumVystavenia DATE, Datum INT, RezervovaneDo INT, Zdroj VARCHAR(30), Referent VARCHAR(30), SumabezDPH DOUBLE PRECISION);
CREATE TABLE SkladyaFak.RezervovanyTovar (ico VARCHAR(20), Rezervacia VARCHAR(30), KodTovaru VARCHAR(30), Sklad VARCHAR(30),
  mnozstvo DOUBLE PRECISION, rabat DOUBLE PRECISION, CenabezDPH DOUBLE PRECISION, CenasDPH DOUBLE PRECISION, Poznamka VARCHAR(255));
CREATE TABLE SkladyaFak.AkciovyBalik (ico VARCHAR(20), AkciovyBalik VARCHAR(30), Sklad VARCHAR(30), KodTovaru VARCHAR(30),
  PCE DOUBLE PRECISION, PCED DOUBLE PRECISION, Mnozstvo DOUBLE PRECISION);

CREATE TABLE Ciselniky.ObchodniPartneri (ico VARCHAR(20), Odberatel VARCHAR(30), Nazov VARCHAR(255), Adresa1 VARCHAR(255), Adresa2 VARCHAR(255),
  Obec VARCHAR(255), PSC VARCHAR(10), KontaktnaOsoba VARCHAR(255), Telefon VARCHAR(30), Fax VARCHAR(30), ICDPH VARCHAR(30), Nazov2 VARCHAR(255), Stat VARCHAR(255), Email VARCHAR(255));
CREATE TABLE Ciselniky.Sklad (ICO VARCHAR(20), Sklad INT, Nazov VARCHAR(255));
CREATE TABLE Ciselniky.Meny (ico VARCHAR(20), MedzinarodnyKodMeny VARCHAR(3), NazovMeny VARCHAR(255));
CREATE TABLE Ciselniky.KurzovyListok (ico VARCHAR(20), Datum VARCHAR(30), MedzinarodnyKodMeny VARCHAR(3), kurz DOUBLE PRECISION);
CREATE TABLE Ciselniky.Firma (ico VARCHAR(20), Nazov VARCHAR(255), Adresa VARCHAR(255), Obec VARCHAR(255), PSC VARCHAR(10), DIC VARCHAR(30),
  ICDPH VARCHAR(30), Telefon VARCHAR(30), Fax VARCHAR(30), Banka VARCHAR(255), Ucet VARCHAR(30), IBAN VARCHAR(34));
CREATE TABLE Ciselniky.EAN (ico VARCHAR(20), KodTovaru VARCHAR(30), EAN VARCHAR(30), Mnozstvo DOUBLE PRECISION);

CREATE TABLE Security.POSAccess (ICO VARCHAR(20), USER_CODE VARCHAR(30), list_of_granted_pos VARCHAR(255),
  can_takein_cash INT, can_takeout_cash INT, can_change_selling_price INT, can_sell_to_loss INT, can_set_exchange_rate INT,
  can_setup_fm INT, can_setup_pos INT, can_use_absolute_discount INT, maximum_commodity_discount DOUBLE PRECISION,
  maximum_paragon_discount DOUBLE PRECISION, minimum_commodity_marge DOUBLE PRECISION, can_do_daily_closure INT,
  can_do_monthly_closure INT, can_do_commodity_returnment INT, can_cancel_commodity_sell INT,
  can_do_repeated_print_on_last_bill INT, can_do_repeated_print_on_opened_day INT, can_do_repeated_print_on_closed_day INT,
  can_register_commodity INT, can_do_reservation INT, can_sell_over_limit INT, max_repeated_print INT, can_finish_paragon INT);

CREATE TABLE Module_POS.Elj (ico VARCHAR(20), PosNumber INT, DayDate DATE, Row INT, Text VARCHAR(1024));

CREATE ALIAS RegPokladna_Lock.Tovary_LockModule FOR 'sk.tallemex.stub.cache.CacheServer.lockModule';
CREATE ALIAS RegPokladna_Lock.Tovary_UnLockModule FOR 'sk.tallemex.stub.cache.CacheServer.unlockModule';
CREATE ALIAS Ciselniky.ObchodniPartneri_Lock FOR 'sk.tallemex.stub.cache.Reservations.lockPartner';
CREATE ALIAS Ciselniky.ObchodniPartneri_CreateNewNumber FOR 'sk.tallemex.stub.cache.Reservations.newPartnerNumber';
CREATE ALIAS Ciselniky.ObchodniPartneri_Uloz FOR 'sk.tallemex.stub.cache.Reservations.savePartner';
CREATE ALIAS SkladyaFak.Rezervacie_CreateNewNumber FOR 'sk.tallemex.stub.cache.Reservations.newReservationNumber';
CREATE ALIAS SkladyaFak.Rezervacie_UlozRezervaciu FOR 'sk.tallemex.stub.cache.Reservations.saveReservation';
CREATE ALIAS SkladyaFak.RezervovanyTovar_UlozRezervaciu FOR 'sk.tallemex.stub.cache.Reservations.saveItem';
CREATE ALIAS SkladyaFak.Rezervacie_Lock FOR 'sk.tallemex.stub.cache.Reservations.lockReservation';
CREATE ALIAS SkladyaFak.Rezervacie_VymazRezervaciu FOR 'sk.tallemex.stub.cache.Reservations.removeReservation';
CREATE ALIAS SkladyaFak.Rezervacie_ZmenDatumRezervovania FOR 'sk.tallemex.stub.cache.Reservations.changeValidDate';
CREATE ALIAS SkladyaFak.Rezervacie_Odrezervovanie FOR 'sk.tallemex.stub.cache.Reservations.unreserve';
CREATE ALIAS SkladyaFak.DodaciList_Lock FOR 'sk.tallemex.stub.cache.DeliveryNotes.lock';
CREATE ALIAS SkladyaFak.DodaciList_SetAsPayed FOR 'sk.tallemex.stub.cache.DeliveryNotes.setAsPaid';
