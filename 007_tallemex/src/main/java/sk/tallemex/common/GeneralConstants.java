package sk.tallemex.common;

public class GeneralConstants {
	public final static int SETUP_DKP = 1; //daicko predajne
	public final static int SETUP_CISLO_POKLADNE=2; //cislo pokladne
	public final static int SETUP_FIRMA=3; //firma
	public final static int SETUP_MENA=4; //mena
	public final static int SETUP_SPOSOB_PLATBY=5; //zoznam platieb
	public final static int SETUP_FORMAT_RIADKU=6; //format riadku
	public final static int SETUP_PULL_PAPER_AT_START=7; //znak na uvolnenie papiera na zaciatok
	public final static int SETUP_PULL_PAPER_AT_END=8; //znak na uvolnenie papiera na koniec
	public final static int SETUP_PRINT_COMMODITY_DISCOUNT=9; //tlacit zlavu tovaru ak je
	public final static int SETUP_PRINT_FULL_DPH=10;
	public final static int SETUP_HEADER=11; //hlavicka paragrafu natvrdo
	public final static int SETUP_FOOTER=12; //pata paragrafu natvrdo
	public final static int SETUP_ODBERATEL=13; //tlacit odberatela
	public final static int SETUP_PREDAJ_DO_MINUSU=14; //povoli predaj v minuse
	public final static int SETUP_MNOZSTVO_DESATINNE_MIESTA=15; //desatinne miesta mnozstva
	public final static int SETUP_AVAILABLE_CURRENCIES=16; //zoznam povolenych mien
	public final static int SETUP_AVAILABLE_STORES=17; //zoznam povolenych predajni
	public final static int SETUP_DISPLAY_PARAGON_COLUMNS=18;
	public static final String NO_FM_DKP="10000000001";
}
