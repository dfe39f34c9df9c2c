-- Local database of the POS, schema version 1.0.7.0.
-- Read by loadDatabaseSchema of JDBCDerbyEmbedded, JDBCH2Embedded and JDBCPostgreSQL:
-- one statement ends at a line ending in ';', lines starting with '--' are skipped,
-- and on Derby and H2 BOOLEAN becomes CHAR, TRUE '1' and FALSE '0'.
-- The install then runs DbController.updateDB from 1.0.7.0, which brings it to the current version.

CREATE SCHEMA public_data;
CREATE SCHEMA user_codes;
CREATE SCHEMA record;
CREATE SCHEMA record_working;
CREATE SCHEMA financial;
CREATE SCHEMA warehouse;
CREATE SCHEMA synchronization;
CREATE SCHEMA print_server;

CREATE TABLE public_data.sequencer (
name VARCHAR(1024) NOT NULL,
sequence_value BIGINT DEFAULT 0 NOT NULL,
CONSTRAINT pk_sequencer PRIMARY KEY (name));

CREATE TABLE public_data.company (
id BIGINT NOT NULL,
deleted BOOLEAN DEFAULT FALSE NOT NULL,
name VARCHAR(255),
address_1 VARCHAR(255),
address_2 VARCHAR(255),
ico VARCHAR(30),
city VARCHAR(255),
postal_code VARCHAR(30),
country VARCHAR(255),
bank_name VARCHAR(255),
account_number VARCHAR(100),
iban VARCHAR(100),
telephone VARCHAR(100),
fax VARCHAR(100),
dic VARCHAR(30),
icdph VARCHAR(30),
CONSTRAINT pk_company PRIMARY KEY (id));

CREATE TABLE public_data.pos_setup (
id BIGINT NOT NULL,
version_major INTEGER DEFAULT 0 NOT NULL,
version_minor INTEGER DEFAULT 0 NOT NULL,
version_build INTEGER DEFAULT 0 NOT NULL,
version_revision INTEGER DEFAULT 0 NOT NULL,
day_opened BOOLEAN DEFAULT FALSE NOT NULL,
training_mode BOOLEAN DEFAULT FALSE NOT NULL,
company_id BIGINT,
customer_id BIGINT,
payment_type_id BIGINT,
dkp VARCHAR(100),
pos_number INTEGER,
pos_name VARCHAR(255),
negate_amount_return_commodity BOOLEAN DEFAULT FALSE NOT NULL,
negative_sales BOOLEAN DEFAULT FALSE NOT NULL,
action_pack_print_together BOOLEAN DEFAULT FALSE NOT NULL,
print_customer_at_paragon BOOLEAN DEFAULT FALSE NOT NULL,
print_shipment_order BOOLEAN DEFAULT FALSE NOT NULL,
needed_return_commodity_reason BOOLEAN DEFAULT FALSE NOT NULL,
print_payment_summary_with_daily_closure BOOLEAN DEFAULT FALSE NOT NULL,
save_bill_after_every_operation BOOLEAN DEFAULT FALSE NOT NULL,
allow_opened_bill BOOLEAN DEFAULT FALSE NOT NULL,
advise_invoice DOUBLE PRECISION DEFAULT 0,
secondary_displayed_currency_id BIGINT,
selling_price_with_vat_precision INTEGER DEFAULT 2 NOT NULL,
paragon_header VARCHAR(4000),
paragon_footer VARCHAR(4000),
CONSTRAINT pk_pos_setup PRIMARY KEY (id));

CREATE TABLE user_codes.users (
id BIGINT NOT NULL,
deleted BOOLEAN DEFAULT FALSE NOT NULL,
pos_id BIGINT,
name VARCHAR(255),
name_for_paragon VARCHAR(255),
user_code VARCHAR(30),
login_code VARCHAR(100),
rfid_login_code VARCHAR(100),
psw VARCHAR(255),
change_password BOOLEAN DEFAULT FALSE NOT NULL,
active BOOLEAN DEFAULT TRUE NOT NULL,
can_add_cash BOOLEAN DEFAULT FALSE NOT NULL,
can_remove_cash BOOLEAN DEFAULT FALSE NOT NULL,
can_change_selling_price BOOLEAN DEFAULT FALSE NOT NULL,
can_sell_to_loss BOOLEAN DEFAULT FALSE NOT NULL,
can_use_absolute_discount BOOLEAN DEFAULT FALSE NOT NULL,
can_setup_fm BOOLEAN DEFAULT FALSE NOT NULL,
can_setup_pos BOOLEAN DEFAULT FALSE NOT NULL,
can_set_exchange_rate BOOLEAN DEFAULT FALSE NOT NULL,
can_do_daily_closure BOOLEAN DEFAULT FALSE NOT NULL,
can_do_monthly_closure BOOLEAN DEFAULT FALSE NOT NULL,
can_do_commodity_returnment BOOLEAN DEFAULT FALSE NOT NULL,
can_cancel_commodity_sell BOOLEAN DEFAULT FALSE NOT NULL,
maximum_commodity_discount DOUBLE PRECISION DEFAULT 0 NOT NULL,
maximum_paragon_discount DOUBLE PRECISION DEFAULT 0 NOT NULL,
CONSTRAINT pk_users PRIMARY KEY (id));

CREATE INDEX u_users_companyid_usercode ON user_codes.users (pos_id, user_code);

CREATE TABLE user_codes.user_role (
id BIGINT NOT NULL,
deleted BOOLEAN DEFAULT FALSE NOT NULL,
pos_id BIGINT,
name VARCHAR(255),
can_add_cash BOOLEAN DEFAULT FALSE NOT NULL,
can_remove_cash BOOLEAN DEFAULT FALSE NOT NULL,
can_change_selling_price BOOLEAN DEFAULT FALSE NOT NULL,
can_sell_to_loss BOOLEAN DEFAULT FALSE NOT NULL,
can_use_absolute_discount BOOLEAN DEFAULT FALSE NOT NULL,
can_setup_fm BOOLEAN DEFAULT FALSE NOT NULL,
can_setup_pos BOOLEAN DEFAULT FALSE NOT NULL,
can_set_exchange_rate BOOLEAN DEFAULT FALSE NOT NULL,
can_do_daily_closure BOOLEAN DEFAULT FALSE NOT NULL,
can_do_open_paragon_report BOOLEAN DEFAULT FALSE NOT NULL,
can_open_only_own_paragon BOOLEAN DEFAULT FALSE NOT NULL,
can_do_monthly_closure BOOLEAN DEFAULT FALSE NOT NULL,
can_do_commodity_returnment BOOLEAN DEFAULT FALSE NOT NULL,
can_cancel_commodity_sell BOOLEAN DEFAULT FALSE NOT NULL,
can_register_commodity BOOLEAN DEFAULT FALSE NOT NULL,
can_do_repeated_print_on_last_bill BOOLEAN DEFAULT FALSE NOT NULL,
can_do_repeated_print_on_opened_day BOOLEAN DEFAULT FALSE NOT NULL,
can_do_repeated_print_on_closed_day BOOLEAN DEFAULT FALSE NOT NULL,
can_do_daily_plu_report BOOLEAN DEFAULT FALSE NOT NULL,
can_do_daily_teller_report BOOLEAN DEFAULT FALSE NOT NULL,
can_do_periodical_plu_report BOOLEAN DEFAULT FALSE NOT NULL,
can_do_periodical_teller_report BOOLEAN DEFAULT FALSE NOT NULL,
can_finish_paragon BOOLEAN DEFAULT FALSE NOT NULL,
max_repeated_print INTEGER DEFAULT 0 NOT NULL,
maximum_commodity_discount DOUBLE PRECISION DEFAULT 0 NOT NULL,
maximum_paragon_discount DOUBLE PRECISION DEFAULT 0 NOT NULL,
CONSTRAINT pk_user_role PRIMARY KEY (id));

CREATE TABLE user_codes.rel_user_userrole (
user_id BIGINT NOT NULL,
user_role_id BIGINT NOT NULL,
CONSTRAINT pk_rel_user_userrole PRIMARY KEY (user_id, user_role_id));

CREATE TABLE user_codes.currency (
id BIGINT NOT NULL,
deleted BOOLEAN DEFAULT FALSE NOT NULL,
pos_id BIGINT,
currency_code VARCHAR(10),
currency_name VARCHAR(255),
smallest_coin DOUBLE PRECISION DEFAULT 0,
CONSTRAINT pk_currency PRIMARY KEY (id));

CREATE TABLE user_codes.payment_type (
id BIGINT NOT NULL,
deleted BOOLEAN DEFAULT FALSE NOT NULL,
pos_id BIGINT,
name VARCHAR(255),
fm_id INTEGER,
currency_id BIGINT,
smallest_coin DOUBLE PRECISION DEFAULT 0,
number_of_paragon_copy INTEGER DEFAULT 0 NOT NULL,
active BOOLEAN DEFAULT TRUE NOT NULL,
can_return_cash BOOLEAN DEFAULT FALSE NOT NULL,
overpay BOOLEAN DEFAULT FALSE NOT NULL,
media_key_index INTEGER,
use_payment_terminal BOOLEAN DEFAULT FALSE NOT NULL,
open_drawer_number SMALLINT DEFAULT 0 NOT NULL,
CONSTRAINT pk_payment_type PRIMARY KEY (id));

CREATE TABLE user_codes.dealer (
id BIGINT NOT NULL,
deleted BOOLEAN DEFAULT FALSE NOT NULL,
pos_id BIGINT,
dealer_code VARCHAR(30),
dealer_name VARCHAR(255),
CONSTRAINT pk_dealer PRIMARY KEY (id));

CREATE TABLE user_codes.bussiness_partner (
id BIGINT NOT NULL,
deleted BOOLEAN DEFAULT FALSE NOT NULL,
pos_id BIGINT,
name VARCHAR(255),
ico_partner VARCHAR(30),
address_1 VARCHAR(255),
address_2 VARCHAR(255),
postal_code VARCHAR(30),
city VARCHAR(255),
icdph VARCHAR(30),
telephone VARCHAR(100),
fax VARCHAR(100),
country VARCHAR(255),
contact_person VARCHAR(255),
customer BOOLEAN DEFAULT TRUE NOT NULL,
supplier BOOLEAN DEFAULT FALSE NOT NULL,
CONSTRAINT pk_bussiness_partner PRIMARY KEY (id));

CREATE TABLE user_codes.warehouse (
id BIGINT NOT NULL,
deleted BOOLEAN DEFAULT FALSE NOT NULL,
pos_id BIGINT,
warehouse_code VARCHAR(30) NOT NULL,
warehouse_name VARCHAR(255),
account INTEGER DEFAULT 0,
action_pack_store BOOLEAN DEFAULT FALSE NOT NULL,
services BOOLEAN DEFAULT FALSE NOT NULL);

CREATE TABLE user_codes.available_store (
pos_id BIGINT NOT NULL,
warehouse_id BIGINT NOT NULL);

CREATE TABLE user_codes.commodity_category (
id BIGINT NOT NULL,
pos_id BIGINT,
name VARCHAR(255),
code VARCHAR(30),
vat DOUBLE PRECISION DEFAULT 0,
action_pack BOOLEAN DEFAULT FALSE NOT NULL,
returnable_container BOOLEAN DEFAULT FALSE NOT NULL,
ticket_restaurant BOOLEAN DEFAULT FALSE NOT NULL,
weighted_commodity BOOLEAN DEFAULT FALSE NOT NULL,
use_serial_number BOOLEAN DEFAULT FALSE NOT NULL,
printer_name_1 VARCHAR(255),
printer_name_2 VARCHAR(255),
printer_name_3 VARCHAR(255),
printer_copy_1 INTEGER DEFAULT 0,
printer_copy_2 INTEGER DEFAULT 0,
printer_copy_3 INTEGER DEFAULT 0,
CONSTRAINT pk_commodity_category PRIMARY KEY (id));

CREATE TABLE user_codes.commodity_menu (
id BIGINT NOT NULL,
pos_id BIGINT,
parent_id BIGINT,
menu_code VARCHAR(30),
name VARCHAR(255),
menu_name VARCHAR(255),
image_path VARCHAR(1024),
CONSTRAINT pk_commodity_menu PRIMARY KEY (id),
CONSTRAINT fk_usercodecommoditymenu_commoditymenu FOREIGN KEY (parent_id) REFERENCES user_codes.commodity_menu (id));

CREATE TABLE user_codes.commodity_recharge_group (
id BIGINT NOT NULL,
pos_id BIGINT,
group_number INTEGER,
discount DOUBLE PRECISION DEFAULT 0,
CONSTRAINT pk_commodity_recharge_group PRIMARY KEY (id));

CREATE TABLE user_codes.age_table (
id BIGINT NOT NULL,
pos_id BIGINT,
age_id INTEGER,
age INTEGER,
CONSTRAINT pk_age_table PRIMARY KEY (id));

CREATE TABLE user_codes.commodity (
id BIGINT NOT NULL,
deleted BOOLEAN DEFAULT FALSE NOT NULL,
pos_id BIGINT,
commodity_code VARCHAR(30) NOT NULL,
container_code VARCHAR(30),
unit VARCHAR(30),
commodity_name VARCHAR(255),
menu_name VARCHAR(255),
category_id BIGINT,
menu_id BIGINT,
recharge_group_id BIGINT,
age_id BIGINT,
is_main_plu BOOLEAN DEFAULT FALSE NOT NULL,
vat DOUBLE PRECISION DEFAULT 0,
max_discount DOUBLE PRECISION DEFAULT 0,
selling_price_without_vat DOUBLE PRECISION DEFAULT 0,
selling_price_with_vat DOUBLE PRECISION DEFAULT 0,
action_pack BOOLEAN DEFAULT FALSE NOT NULL,
returnable_container BOOLEAN DEFAULT FALSE NOT NULL,
ticket_restaurant BOOLEAN DEFAULT FALSE NOT NULL,
weighted_commodity BOOLEAN DEFAULT FALSE NOT NULL,
use_serial_number BOOLEAN DEFAULT FALSE NOT NULL,
printer_name_1 VARCHAR(255),
printer_name_2 VARCHAR(255),
printer_name_3 VARCHAR(255),
printer_copy_1 INTEGER DEFAULT 0,
printer_copy_2 INTEGER DEFAULT 0,
printer_copy_3 INTEGER DEFAULT 0,
preline VARCHAR(1024),
postline VARCHAR(1024),
linked_commodity_id BIGINT,
memo VARCHAR(4000),
last_changed TIMESTAMP,
image_path VARCHAR(1024));

CREATE TABLE user_codes.ean_code (
pos_id BIGINT,
commodity_id BIGINT,
package_level INTEGER DEFAULT 0,
ean_code VARCHAR(100) NOT NULL);

CREATE TABLE user_codes.package (
pos_id BIGINT,
commodity_id BIGINT,
package_level INTEGER DEFAULT 0 NOT NULL,
amount DOUBLE PRECISION DEFAULT 0,
unit_price_with_vat DOUBLE PRECISION,
unit_price_with_vat_1 DOUBLE PRECISION,
unit_price_with_vat_2 DOUBLE PRECISION,
unit_price_with_vat_3 DOUBLE PRECISION,
unit_price_with_vat_4 DOUBLE PRECISION,
unit_price_with_vat_5 DOUBLE PRECISION);

CREATE TABLE user_codes.action_pack_item (
id BIGINT NOT NULL,
deleted BOOLEAN DEFAULT FALSE NOT NULL,
action_pack_id BIGINT,
commodity_id BIGINT,
warehouse_id BIGINT,
amount DOUBLE PRECISION DEFAULT 0,
selling_price DOUBLE PRECISION DEFAULT 0,
selling_price_and_vat DOUBLE PRECISION DEFAULT 0);

CREATE TABLE user_codes.amount_discount (
id BIGINT NOT NULL,
pos_id BIGINT,
active BOOLEAN DEFAULT TRUE NOT NULL,
discount_type INTEGER DEFAULT 0,
name VARCHAR(255),
amount DOUBLE PRECISION DEFAULT 0,
special_price DOUBLE PRECISION DEFAULT 0,
CONSTRAINT pk_amount_discount PRIMARY KEY (id));

CREATE TABLE user_codes.amount_discount_commodity (
id BIGINT NOT NULL,
discount_id BIGINT,
commodity_id BIGINT,
CONSTRAINT pk_amount_discount_commodity PRIMARY KEY (id));

CREATE TABLE user_codes.text_message (
pos_id BIGINT,
message_number INTEGER,
message VARCHAR(1024));

CREATE TABLE user_codes.in_store_marking_code (
function_code VARCHAR(30) NOT NULL,
pos_id BIGINT,
weight_field INTEGER DEFAULT 0,
check_digit BOOLEAN DEFAULT FALSE NOT NULL,
weight_precision INTEGER DEFAULT 0,
special_action BOOLEAN DEFAULT FALSE NOT NULL);

CREATE TABLE record.bill (
id BIGINT NOT NULL,
pos_id BIGINT,
desk VARCHAR(30),
sub_desk INTEGER,
bill_date DATE,
bill_number BIGINT,
total_price_with_vat_without_discount DOUBLE PRECISION DEFAULT 0,
discount DOUBLE PRECISION DEFAULT 0,
discount_amount DOUBLE PRECISION DEFAULT 0,
total_price_with_vat DOUBLE PRECISION DEFAULT 0,
deposit DOUBLE PRECISION DEFAULT 0,
not_accounted_deposit DOUBLE PRECISION DEFAULT 0,
return_commodity_reason VARCHAR(1024),
description VARCHAR(1024),
discount_user_id BIGINT,
user_id BIGINT,
dealer_id BIGINT,
customer_id BIGINT,
customer_person VARCHAR(255),
currency_id BIGINT,
deposit_from_bill_id BIGINT,
full_cancellation_from_bill_id BIGINT,
deposit_void BOOLEAN DEFAULT FALSE NOT NULL,
old_deposit_behaviour BOOLEAN DEFAULT FALSE NOT NULL,
creation_time TIMESTAMP,
elj_id BIGINT,
CONSTRAINT pk_record_bill PRIMARY KEY (id));

CREATE TABLE record.bill_item (
id BIGINT NOT NULL,
bill_id BIGINT,
parent_item_id BIGINT,
item_number BIGINT,
item_type VARCHAR(10),
action_type INTEGER,
item_name VARCHAR(255),
unit_price_with_vat DOUBLE PRECISION DEFAULT 0,
user_id BIGINT,
message_prefix VARCHAR(1024),
message_sufix VARCHAR(1024),
CONSTRAINT pk_record_bill_item PRIMARY KEY (id));

CREATE TABLE record.bill_item_media (
bill_item_id BIGINT NOT NULL,
payment_type_id BIGINT,
exchange_rate DOUBLE PRECISION);

CREATE TABLE record.bill_item_other_info (
bill_item_id BIGINT NOT NULL,
commodity_id BIGINT,
warehouse_id BIGINT,
commodity_batch VARCHAR(30),
vat DOUBLE PRECISION DEFAULT 0,
amount DOUBLE PRECISION DEFAULT 0,
relative_discount DOUBLE PRECISION DEFAULT 0,
absolute_discount DOUBLE PRECISION DEFAULT 0,
unit_price_original_with_vat DOUBLE PRECISION DEFAULT 0,
unit_discount_with_vat DOUBLE PRECISION DEFAULT 0,
unit_paragon_discount_with_vat DOUBLE PRECISION DEFAULT 0,
unit_stock_price_without_vat DOUBLE PRECISION DEFAULT 0,
reservation_item_id BIGINT,
booking_item_id BIGINT);

CREATE TABLE record.bill_payment (
id BIGINT NOT NULL,
bill_id BIGINT,
payment_id BIGINT);

CREATE TABLE record.bill_address (
bill_id BIGINT NOT NULL,
reg_number VARCHAR(30),
name VARCHAR(255),
address1 VARCHAR(255),
address2 VARCHAR(255),
city VARCHAR(255),
postal_code VARCHAR(30));

CREATE TABLE record.bill_additional_info (
bill_id BIGINT NOT NULL,
number_of_repeated_print INTEGER DEFAULT 0 NOT NULL);

CREATE TABLE record.closures (
id BIGINT NOT NULL,
pos_id BIGINT,
closure_id VARCHAR(30),
last_record_id BIGINT,
elj_id BIGINT,
creation_time TIMESTAMP);

CREATE TABLE record.pos_daily_closure (
id BIGINT NOT NULL,
pos_id BIGINT,
is_synchronized BOOLEAN DEFAULT FALSE NOT NULL,
creation_time TIMESTAMP,
date DATE,
number BIGINT,
CONSTRAINT pk_pos_daily_closure PRIMARY KEY (id));

CREATE TABLE record.pos_monthly_closure (
id BIGINT NOT NULL,
pos_id BIGINT,
creation_time TIMESTAMP,
closure_year INTEGER,
closure_month INTEGER,
number BIGINT,
CONSTRAINT pk_pos_monthly_closure PRIMARY KEY (id));

CREATE TABLE record.electronical_journal (
id BIGINT NOT NULL,
pos_id BIGINT,
time_when TIMESTAMP,
CONSTRAINT pk_electronical_journal PRIMARY KEY (id));

CREATE TABLE record.electronical_journal_item (
id BIGINT NOT NULL,
journal_id BIGINT,
data VARCHAR(32000),
CONSTRAINT pk_electronical_journal_item PRIMARY KEY (id));

CREATE TABLE record_working.bill (
id BIGINT NOT NULL,
pos_id BIGINT,
company_id BIGINT,
desk VARCHAR(30),
sub_desk INTEGER,
total_price_with_vat_without_discount DOUBLE PRECISION DEFAULT 0,
discount DOUBLE PRECISION DEFAULT 0,
discount_amount DOUBLE PRECISION DEFAULT 0,
total_price_with_vat DOUBLE PRECISION DEFAULT 0,
deposit DOUBLE PRECISION DEFAULT 0,
return_commodity_reason VARCHAR(1024),
description VARCHAR(1024),
discount_user_id BIGINT,
user_id BIGINT,
dealer_id BIGINT,
customer_id BIGINT,
customer_person VARCHAR(255),
deposit_from_bill_id BIGINT,
full_cancellation_from_bill_id BIGINT,
deposit_void BOOLEAN DEFAULT FALSE NOT NULL,
CONSTRAINT pk_record_working_bill PRIMARY KEY (id));

CREATE TABLE record_working.bill_item (
id BIGINT NOT NULL,
bill_id BIGINT,
parent_item_id BIGINT,
item_number BIGINT,
item_type VARCHAR(10),
action_type INTEGER,
item_name VARCHAR(255),
unit_price_with_vat DOUBLE PRECISION DEFAULT 0,
user_id BIGINT,
read_only BOOLEAN DEFAULT FALSE NOT NULL,
message_prefix VARCHAR(1024),
message_sufix VARCHAR(1024),
CONSTRAINT pk_record_working_bill_item PRIMARY KEY (id));

CREATE TABLE record_working.bill_item_media (
bill_item_id BIGINT NOT NULL,
payment_type_id BIGINT,
exchange_rate DOUBLE PRECISION);

CREATE TABLE record_working.bill_item_other_info (
bill_item_id BIGINT NOT NULL,
commodity_id BIGINT,
warehouse_id BIGINT,
commodity_batch VARCHAR(30),
vat DOUBLE PRECISION DEFAULT 0,
amount DOUBLE PRECISION DEFAULT 0,
relative_discount DOUBLE PRECISION DEFAULT 0,
absolute_discount DOUBLE PRECISION DEFAULT 0,
unit_price_original_with_vat DOUBLE PRECISION DEFAULT 0,
unit_discount_with_vat DOUBLE PRECISION DEFAULT 0,
unit_paragon_discount_with_vat DOUBLE PRECISION DEFAULT 0,
unit_stock_price_without_vat DOUBLE PRECISION DEFAULT 0,
reservation_item_id BIGINT,
booking_item_id BIGINT);

CREATE TABLE record_working.bill_item_discount_other_info (
bill_item_id BIGINT NOT NULL,
discounted_item_id BIGINT,
relative_discount DOUBLE PRECISION DEFAULT 0,
absolute_discount DOUBLE PRECISION DEFAULT 0);

CREATE TABLE record_working.bill_address (
bill_id BIGINT NOT NULL,
reg_number VARCHAR(30),
name VARCHAR(255),
address1 VARCHAR(255),
address2 VARCHAR(255),
city VARCHAR(255),
postal_code VARCHAR(30));

CREATE TABLE record_working.sub_desk_sequencer (
pos_id BIGINT NOT NULL,
bill_date DATE NOT NULL,
desk VARCHAR(30),
sub_desk INTEGER DEFAULT 0 NOT NULL);

CREATE TABLE financial.payment (
id BIGINT NOT NULL,
payment_type_id BIGINT,
user_id BIGINT,
time_when TIMESTAMP,
exchange_rate DOUBLE PRECISION DEFAULT 1,
amount DOUBLE PRECISION DEFAULT 0,
CONSTRAINT pk_payment PRIMARY KEY (id));

CREATE TABLE financial.cash_ballance (
id BIGINT,
payment_type_id BIGINT NOT NULL,
date DATE NOT NULL,
cash_ballance DOUBLE PRECISION DEFAULT 0 NOT NULL);

CREATE TABLE financial.exchange_rate (
id BIGINT NOT NULL,
date DATE,
exchange_rate DOUBLE PRECISION,
currency_id BIGINT,
CONSTRAINT pk_exchange_rate PRIMARY KEY (id));

CREATE TABLE warehouse.commodity_amount (
id BIGINT NOT NULL,
commodity_id BIGINT,
warehouse_id BIGINT,
commodity_batch VARCHAR(30),
amount DOUBLE PRECISION DEFAULT 0,
amount_blocked DOUBLE PRECISION DEFAULT 0,
selling_price_without_vat DOUBLE PRECISION,
selling_price_without_vat_1 DOUBLE PRECISION,
selling_price_without_vat_2 DOUBLE PRECISION,
selling_price_without_vat_3 DOUBLE PRECISION,
selling_price_without_vat_4 DOUBLE PRECISION,
selling_price_without_vat_5 DOUBLE PRECISION,
selling_price_with_vat DOUBLE PRECISION,
selling_price_with_vat_1 DOUBLE PRECISION,
selling_price_with_vat_2 DOUBLE PRECISION,
selling_price_with_vat_3 DOUBLE PRECISION,
selling_price_with_vat_4 DOUBLE PRECISION,
selling_price_with_vat_5 DOUBLE PRECISION,
stock_price DOUBLE PRECISION,
CONSTRAINT pk_commodityamount PRIMARY KEY (id));

CREATE TABLE warehouse.commodity_serial_number (
id BIGINT NOT NULL,
commodity_amount_id BIGINT,
serial_number VARCHAR(100) NOT NULL,
CONSTRAINT pk_serialnumber PRIMARY KEY (id),
CONSTRAINT fk_serialnumber_commodityamount FOREIGN KEY (commodity_amount_id) REFERENCES warehouse.commodity_amount (id));

CREATE TABLE warehouse.booking (
id BIGINT NOT NULL,
deleted BOOLEAN DEFAULT FALSE NOT NULL,
pos_id BIGINT,
customer_id BIGINT,
booking_id VARCHAR(100),
creation_date DATE,
deposit DOUBLE PRECISION,
CONSTRAINT pk_booking PRIMARY KEY (id));

CREATE TABLE warehouse.booking_item (
id BIGINT NOT NULL,
booking_id BIGINT,
commodity_id BIGINT,
warehouse_id BIGINT,
commodity_batch VARCHAR(30),
price_without_vat DOUBLE PRECISION,
reserved BOOLEAN DEFAULT FALSE NOT NULL,
amount_blocked DOUBLE PRECISION DEFAULT 0,
amount DOUBLE PRECISION DEFAULT 0,
CONSTRAINT pk_booking_item PRIMARY KEY (id));

CREATE TABLE warehouse.reservation (
id BIGINT NOT NULL,
deleted BOOLEAN DEFAULT FALSE NOT NULL,
pos_id BIGINT,
customer_id BIGINT,
reservation_id VARCHAR(100),
deposit DOUBLE PRECISION,
CONSTRAINT pk_reservation PRIMARY KEY (id));

CREATE TABLE warehouse.reservation_item (
id BIGINT NOT NULL,
reservation_id BIGINT,
commodity_id BIGINT,
warehouse_id BIGINT,
commodity_batch VARCHAR(30),
price_without_vat DOUBLE PRECISION,
amount_blocked DOUBLE PRECISION DEFAULT 0,
amount DOUBLE PRECISION DEFAULT 0,
CONSTRAINT pk_reservation_item PRIMARY KEY (id));

CREATE TABLE synchronization.synchronization (
id BIGINT NOT NULL,
pos_id BIGINT,
CONSTRAINT pk_synchronization PRIMARY KEY (id));

CREATE TABLE synchronization.commodity_amount (
synchronization_id BIGINT NOT NULL,
commodity_id BIGINT,
warehouse_id BIGINT,
commodity_batch VARCHAR(30),
delta_amount DOUBLE PRECISION DEFAULT 0,
delta_amount_blocked DOUBLE PRECISION DEFAULT 0);

CREATE TABLE synchronization.paragon (
synchronization_id BIGINT NOT NULL,
paragon_id BIGINT);

CREATE TABLE synchronization.booking (
synchronization_id BIGINT NOT NULL,
booking_id BIGINT);

CREATE TABLE synchronization.reservation (
synchronization_id BIGINT NOT NULL,
reservation_id BIGINT);

CREATE TABLE synchronization.pos_state (
synchronization_id BIGINT NOT NULL,
pos_date DATE,
creation_time TIMESTAMP,
opening_time TIMESTAMP,
closing_time TIMESTAMP);

CREATE TABLE synchronization.plu_report (
commodity_id BIGINT NOT NULL,
warehouse_id BIGINT NOT NULL,
amount DOUBLE PRECISION DEFAULT 0 NOT NULL,
price DOUBLE PRECISION DEFAULT 0 NOT NULL,
item_discount DOUBLE PRECISION DEFAULT 0 NOT NULL,
subtotal_discount DOUBLE PRECISION DEFAULT 0 NOT NULL,
report_code INTEGER NOT NULL,
pos_id BIGINT NOT NULL,
CONSTRAINT pk_plureport PRIMARY KEY (pos_id, report_code, warehouse_id, commodity_id));

CREATE TABLE print_server.document (
id BIGINT NOT NULL,
pos_id BIGINT,
printer_id VARCHAR(255),
creation_time TIMESTAMP,
CONSTRAINT pk_document PRIMARY KEY (id));

CREATE TABLE print_server.document_line (
document_id BIGINT NOT NULL,
row_number INTEGER NOT NULL,
text VARCHAR(4000));
