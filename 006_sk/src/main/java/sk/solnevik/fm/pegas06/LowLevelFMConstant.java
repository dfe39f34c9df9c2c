package sk.solnevik.fm.pegas06;

/**
 * Holds the protocol constants: int function codes, three-character variable identifiers, type
 * selectors, control bytes and error codes. Values in different groups overlap (FM_ERROR_20 and
 * FUNCTION_CODE_PARAGON_BEGIN are both 0x20), so a bare int does not show which group it came
 * from.
 */
public class LowLevelFMConstant
{
    /** version */
    public static final int LIBRARY_VERSION                     = 0x83;

    /**
     * Declared short, unlike the int constants around it, so callers that assign it to a short
     * need no cast. Changing the type would break them.
     */
    public static final short NUMBER_OF_COMMUNICATION_TO_ERROR  = 3;

    /** function code */

    /* print paragon ---------------------------------------------------------*/
    public static final int FUNCTION_CODE_PARAGON_BEGIN         = 0x20;
    /**
     * Codes in the paragon block are not contiguous: 0x21, 0x23, 0x2f and 0x33 are not assigned.
     * Do not count along the block to find a value.
     */
    public static final int FUNCTION_CODE_PARAGON_END           = 0x22;
    public static final int FUNCTION_CODE_ITEM_SALE             = 0x24;
    public static final int FUNCTION_CODE_ITEM_VOID             = 0x25;
    public static final int FUNCTION_CODE_ITEM_DISCOUNT         = 0x26;
    public static final int FUNCTION_CODE_SUBTOTAL              = 0x27;
    public static final int FUNCTION_CODE_ITEM_RETURN           = 0x28;
    public static final int FUNCTION_CODE_DAY_BEGIN             = 0x29;
    public static final int FUNCTION_CODE_REPEAT_PARAGON        = 0x2a;
    public static final int FUNCTION_CODE_DESTROY_PARAGON       = 0x2b;
    public static final int FUNCTION_CODE_SUBTOTAL_DISCOUNT     = 0x2c;
    public static final int FUNCTION_CODE_ITEM_NEGATIVE         = 0x2d;
    public static final int FUNCTION_CODE_DEPOSITE_IN_DRAWER    = 0x2e;
    public static final int FUNCTION_CODE_PAYMENT               = 0x30;
    public static final int FUNCTION_CODE_PRINT_ANNOUNCEMENT    = 0x31;
    public static final int FUNCTION_CODE_PRINT_ANNOUNCEMENT_NF = 0x32;
    public static final int FUNCTION_CODE_ITEM_DISCOUNT_2       = 0x34;
    public static final int FUNCTION_CODE_SUBTOTAL_DISCOUNT_2   = 0x35;
    public static final int FUNCTION_CODE_PAYMENT_2             = 0x36;
    public static final int FUNCTION_CODE_PRINT_BARCODE         = 0x37;
    public static final int FUNCTION_CODE_FREE_ID               = 0x38;

    /* REPORT ----------------------------------------------------------------*/
    public static final int FUNCTION_CODE_PRINT_REPORT          = 0x50;
    public static final int FUNCTION_CODE_PRINT_JOURNAL         = 0x51;
    public static final int FUNCTION_CODE_PRINT_YEARLY_CLOSURE  = 0x52;
    /**
     * Shares 0x52 with FUNCTION_CODE_PRINT_YEARLY_CLOSURE. Both names send the same byte, and the
     * two cannot appear as case labels in the same switch.
     */
    public static final int FUNCTION_CODE_PRINT_INTERVAL_FPD    = 0x52;
    public static final int FUNCTION_CODE_PRINT_INTERVAL_FPC    = 0x53;
    public static final int FUNCTION_CODE_GET_INTERVAL_FD_ALL   = 0x54;
    public static final int FUNCTION_CODE_PRINT_STRUCT_JOURNAL_D= 0x57;
    public static final int FUNCTION_CODE_PRINT_STRUCT_JOURNAL_N= 0x58;
    public static final int FUNCTION_CODE_PRINT_STRUCT_JOURNAL_SN= 0x59;
    public static final int FUNCTION_CODE_PRINT_STRUCT_JOURNAL_D1= 0x5a;
    public static final int FUNCTION_CODE_PRINT_STRUCT_JOURNAL_N1= 0x5b;

    /* inspection related code -----------------------------------------------*/
    public static final int FUNCTION_CODE_SW_RESET              = 0x77;
    public static final int FUNCTION_CODE_RESTORE_BCKP          = 0x78;
    public static final int FUNCTION_CODE_GET_BCKP              = 0x79;
    public static final int FUNCTION_CODE_TEST_PEGAS_FM         = 0x7a;
    public static final int FUNCTION_CODE_GET_RAMMP             = 0x7b;

    /* get code --------------------------------------------------------------*/
    public static final int FUNCTION_CODE_GET_VARIABLE                  = 0x92;
    public static final int FUNCTION_CODE_GET_LAST_PARAGON              = 0x93;
    public static final int FUNCTION_CODE_GET_STRUCT_JOURNAL_D          = 0x97;
    public static final int FUNCTION_CODE_GET_STRUCT_JOURNAL_N          = 0x98;
    public static final int FUNCTION_CODE_GET_STRUCT_JOURNAL_SN         = 0x99;
    public static final int FUNCTION_CODE_GET_STRUCT_JOURNAL_D1         = 0x9a;
    public static final int FUNCTION_CODE_GET_STRUCT_JOURNAL_N1         = 0x9b;
    public static final int FUNCTION_CODE_GET_INTERVAL_FPD              = 0x9c;
    public static final int FUNCTION_CODE_GET_INTERVAL_FPC              = 0x9d;
    public static final int FUNCTION_CODE_GET_JOURNAL                   = 0x9f;
    public static final int FUNCTION_CODE_GET_FAT_JOURNAL_D1            = 0xa0;

    /* set code --------------------------------------------------------------*/
    public static final int FUNCTION_FISCALISATION                   = 0xb0;
    public static final int FUNCTION_SET_EURO_EXCHANGE_RATE          = 0xb2;
    public static final int FUNCTION_SET_PRN_BD                      = 0xb4;
    public static final int FUNCTION_SET_PRINTER_TYPE                = 0xb6;
    public static final int FUNCTION_SET_SERVICE_PASSWORD            = 0xb7;
    public static final int FUNCTION_SET_PAYMENT_TYPE_2              = 0xb8;
    public static final int FUNCTION_SET_DIC                         = 0xb9;
    public static final int FUNCTION_SET_ICO                         = 0xba;
    public static final int FUNCTION_SET_PAYMENT_TYPE                = 0xbb;
    public static final int FUNCTION_SET_HEADER                      = 0xbc;
    public static final int FUNCTION_SET_PARAMETER                   = 0xbd;
    public static final int FUNCTION_SET_VAT                         = 0xbe;
    public static final int FUNCTION_SET_DATETIME                    = 0xbf;
    public static final int FUNCTION_SET_ADDITIONAL_HEADER           = 0xc1;
    public static final int FUNCTION_SET_ADDITIONAL_FOOTER           = 0xc2;

    /* display related code --------------------------------------------------*/
    public static final int FUNCTION_CODE_PRELINE               = 0xc3;
    public static final int FUNCTION_CODE_POSTLINE              = 0xc4;
    public static final int FUNCTION_CODE_PRINT_DISPLAY         = 0xc5;
    public static final int FUNCTION_CODE_CLEAR_DISPLAY         = 0xc6;
    public static final int FUNCTION_CODE_ESC_SEQUENCE          = 0xc7;
    public static final int FUNCTION_CODE_PRINT_DISPLAY_2       = 0xc8;

    /* file load related code ------------------------------------------------*/
    public static final int FUNCTION_LOAD_GHMMC                 = 0xd0;
    public static final int FUNCTION_LOAD_GHNV                  = 0xd1;
    public static final int FUNCTION_LOAD_GHMMC1                = 0xd2;
    /**
     * FUNCTION_SET_DKP sits in the file-load group by value, apart from the other set codes.
     */
    public static final int FUNCTION_SET_DKP                    = 0xd3;

    /* set software config */
    public static final int FUNCTION_SET_BARCODE_PARAM          = 0xd5;
    public static final int FUNCTION_SET_INIT_PARAM             = 0xd6;
    public static final int FUNCTION_SET_PRINT_WIDTH            = 0xd8;
    public static final int FUNCTION_SET_PROFILE                = 0xd9;
    public static final int FUNCTION_SET_DELTA_SI               = 0xda;
    public static final int FUNCTION_SET_DISP_F                 = 0xdb;

    /* print job cancel request ----------------------------------------------*/
    public static final int FUNCTION_CODE_PRINT_JOB_CANCEL      = 0xe0;

    /* beep confirm ----------------------------------------------------------*/
    public static final int FUNCTION_CODE_CONFIRM_NOTE          = 0xe1;

    /* set bluetooth PIN code ------------------------------------------------*/
    public static final int FUNCTION_CODE_SET_BT_PIN            = 0xea;

    /* set UCT format --------------------------------------------------------*/
    public static final int FUNCTION_CODE_SET_UCT_FORMAT        = 0xeb;

    /* QR Code / 2D barcode --------------------------------------------------*/
    public static final int FUNCTION_CODE_SET_QR_PARM           = 0xec;
    public static final int FUNCTION_CODE_PRINT_QR_CODE         = 0xed;

    /* set block transfer mode -----------------------------------------------*/
    public static final int FUNCTION_CODE_SET_BLOCK_TRANSFER    = 0xee;
    public static final int FUNCTION_CODE_READ_BLOCK_RESPONSE   = 0xef;

    /**
     * These codes have no group heading. 0xf2 is not assigned between FUNCTION_DEFISCALIZATION_FM
     * and FUNCTION_INIT_ELJ.
     */
    public static final int FUNCTION_INIT_FP                    = 0xf0;
    public static final int FUNCTION_DEFISCALIZATION_FM         = 0xf1;
    public static final int FUNCTION_INIT_ELJ                   = 0xf3;
    public static final int FUNCTION_INIT_FM                    = 0xf4;
    public static final int FUNCTION_CODE_VERIFY_CRC_ELJ        = 0xf5;
    public static final int FUNCTION_INSPECTION_ENABLED         = 0xf6;
    public static final int FUNCTION_CLOSE_ELJ_CARD             = 0xf7;
    public static final int FUNCTION_TEST_ELJ                   = 0xf8;
    public static final int FUNCTION_INSPECTION_E1              = 0xf9;

    /* set bluetooth ---------------------------------------------------------*/
    public static final int FUNCTION_CODE_SET_BLUETOOTH         = 0xfa;
    public static final int FUNCTION_CODE_SET_SLEEP_MODE        = 0xfb;

    /* set EXT_TPG -----------------------------------------------------------*/
    public static final int FUNCTION_CODE_SET_TPG               = 0xfc;

    /* get log all -----------------------------------------------------------*/
    public static final int FUNCTION_CODE_GET_LOG_ALL           = 0xfd;

    /* print FLASH SHA1 code -------------------------------------------------*/
    public static final int FUNCTION_CODE_PRINT_FLASH_SHA1      = 0xfe;


    /** variable */
    public static final String VARIABLE_GRAND_TOTAL           = "011";

    /**
     * Variable identifiers are three-character strings, so compare them with equals. The second
     * character selects the counter family and the third selects the entry. Here 1 to 5 map to tax
     * letters A to E, so "123" is tax C local.
     */
    public static final String VARIABLE_TAX_A_LOCAL         = "121";
    public static final String VARIABLE_TAX_B_LOCAL         = "122";
    public static final String VARIABLE_TAX_C_LOCAL         = "123";
    public static final String VARIABLE_TAX_D_LOCAL         = "124";
    public static final String VARIABLE_TAX_E_LOCAL         = "125";

    /**
     * The same tax letters as the local block, with 3 in the middle position in place of 2. The Z2
     * block below uses 4.
     */
    public static final String VARIABLE_TAX_A_Z1            = "131";
    public static final String VARIABLE_TAX_B_Z1            = "132";
    public static final String VARIABLE_TAX_C_Z1            = "133";
    public static final String VARIABLE_TAX_D_Z1            = "134";
    public static final String VARIABLE_TAX_E_Z1            = "135";

    public static final String VARIABLE_TAX_A_Z2            = "141";
    public static final String VARIABLE_TAX_B_Z2            = "142";
    public static final String VARIABLE_TAX_C_Z2            = "143";
    public static final String VARIABLE_TAX_D_Z2            = "144";
    public static final String VARIABLE_TAX_E_Z2            = "145";

    public static final String VARIABLE_EURO_EXCHANGE_RATE    = "151";


    /**
     * In the discount and negative-operation blocks the last character picks the counter: 1 local,
     * 2 Z1, 3 Z2.
     */
    public static final String VARIABLE_RELATIVE_DISCOUNT_LOCAL = "191";
    public static final String VARIABLE_RELATIVE_DISCOUNT_Z1    = "192";
    public static final String VARIABLE_RELATIVE_DISCOUNT_Z2    = "193";

    public static final String VARIABLE_ABSOLUTE_DISCOUNT_LOCAL = "1A1";
    public static final String VARIABLE_ABSOLUTE_DISCOUNT_Z1    = "1A2";
    public static final String VARIABLE_ABSOLUTE_DISCOUNT_Z2    = "1A3";

    public static final String VARIABLE_NEGATIVE_OPERATION_LOCAL = "1B1";
    public static final String VARIABLE_NEGATIVE_OPERATIIN_Z1    = "1B2";
    public static final String VARIABLE_NEGATIVE_OPERATION_Z2    = "1B3";

    /**
     * Sixteen slots are indexed by the last character. It runs 1 to 9 and then continues with
     * letters from A, so slot n ≥ 10 uses 'A' + (n − 10): slot 10 is "1CA", slot 16 is 'A' + 6 =
     * "1CG". This is past F, so it is not hexadecimal.
     */
    public static final String VARIABLE_ADD_REMOVE_FROM_SHUFFLE_PAYMENT_1    = "1C1";
    public static final String VARIABLE_ADD_REMOVE_FROM_SHUFFLE_PAYMENT_2    = "1C2";
    public static final String VARIABLE_ADD_REMOVE_FROM_SHUFFLE_PAYMENT_3    = "1C3";
    public static final String VARIABLE_ADD_REMOVE_FROM_SHUFFLE_PAYMENT_4    = "1C4";
    public static final String VARIABLE_ADD_REMOVE_FROM_SHUFFLE_PAYMENT_5    = "1C5";
    public static final String VARIABLE_ADD_REMOVE_FROM_SHUFFLE_PAYMENT_6    = "1C6";
    public static final String VARIABLE_ADD_REMOVE_FROM_SHUFFLE_PAYMENT_7    = "1C7";
    public static final String VARIABLE_ADD_REMOVE_FROM_SHUFFLE_PAYMENT_8    = "1C8";
    public static final String VARIABLE_ADD_REMOVE_FROM_SHUFFLE_PAYMENT_9    = "1C9";
    public static final String VARIABLE_ADD_REMOVE_FROM_SHUFFLE_PAYMENT_10   = "1CA";
    public static final String VARIABLE_ADD_REMOVE_FROM_SHUFFLE_PAYMENT_11   = "1CB";
    public static final String VARIABLE_ADD_REMOVE_FROM_SHUFFLE_PAYMENT_12   = "1CC";
    public static final String VARIABLE_ADD_REMOVE_FROM_SHUFFLE_PAYMENT_13   = "1CD";
    public static final String VARIABLE_ADD_REMOVE_FROM_SHUFFLE_PAYMENT_14   = "1CE";
    public static final String VARIABLE_ADD_REMOVE_FROM_SHUFFLE_PAYMENT_15   = "1CF";
    public static final String VARIABLE_ADD_REMOVE_FROM_SHUFFLE_PAYMENT_16   = "1CG";

    public static final String VARIABLE_SUB_TOTAL                   = "211";

    public static final String VARIABLE_FINANCIAL_REPORT_NUMBER      = "E11";
    public static final String VARIABLE_PARAGON_NUMBER              = "E21";
    public static final String VARIABLE_FM_INFO                     = "E31";
    public static final String VARIABLE_PAYMENT_STATE               = "E41";
    public static final String VARIABLE_DATE                        = "E51";
    public static final String VARIABLE_BAR_CODE                    = "E61";
    /**
     * Uses the same 1 to 9, then A to G indexing as the 1C block. Payment 16 is "E7G".
     */
    public static final String VARIABLE_PAYMENT_AMOUN_1             = "E71";
    public static final String VARIABLE_PAYMENT_AMOUN_2             = "E72";
    public static final String VARIABLE_PAYMENT_AMOUN_3             = "E73";
    public static final String VARIABLE_PAYMENT_AMOUN_4             = "E74";
    public static final String VARIABLE_PAYMENT_AMOUN_5             = "E75";
    public static final String VARIABLE_PAYMENT_AMOUN_6             = "E76";
    public static final String VARIABLE_PAYMENT_AMOUN_7             = "E77";
    public static final String VARIABLE_PAYMENT_AMOUN_8             = "E78";
    public static final String VARIABLE_PAYMENT_AMOUN_9             = "E79";
    public static final String VARIABLE_PAYMENT_AMOUN_10            = "E7A";
    public static final String VARIABLE_PAYMENT_AMOUN_11            = "E7B";
    public static final String VARIABLE_PAYMENT_AMOUN_12            = "E7C";
    public static final String VARIABLE_PAYMENT_AMOUN_13            = "E7D";
    public static final String VARIABLE_PAYMENT_AMOUN_14            = "E7E";
    public static final String VARIABLE_PAYMENT_AMOUN_15            = "E7F";
    public static final String VARIABLE_PAYMENT_AMOUN_16            = "E7G";
    public static final String VARIABLE_DAILY_CLOSURE               = "E81";

    public static final String VARIABLE_STATUS                      = "F11";
    public static final String VARIABLE_FISCAL_MEMORY_STATE         = "F21";
    /**
     * Six header lines map to F31 to F36. The last character is the line number.
     */
    public static final String VARIABLE_HEADER_1                    = "F31";
    public static final String VARIABLE_HEADER_2                    = "F32";
    public static final String VARIABLE_HEADER_3                    = "F33";
    public static final String VARIABLE_HEADER_4                    = "F34";
    public static final String VARIABLE_HEADER_5                    = "F35";
    public static final String VARIABLE_HEADER_6                    = "F36";

    public static final String VARIABLE_GET_PRINTER_TYPE            = "F41";
    public static final String VARIABLE_GET_ELJ_REST                = "F51";
    public static final String VARIABLE_GET_FLAG_S90                = "F61";
    public static final String VARIABLE_VERSION                     = "F71";
    public static final String VARIABLE_DISPLAY_TYPE                = "F81";

    /** training mode */
    public static final int TRAINING_MODE                       = 0;
    /**
     * Paired with TRAINING_MODE = 0.
     */
    public static final int FISCAL_SALE                         = 1;

    /** document type */
    public static final int WITH_VAT                          = 0;
    /** document type */
    public static final int WITHOUT_VAT                       = 1;
    /** document type */
    public static final int INTERNAL_DOCUMENT                 = 2;
    /** document type */
    public static final int INTERNAL_DOCUMENT_SHORT           = 3;

    /** item transfer type */
    public static final int BY_ROW                              = 0;
    public static final int BY_BLOCK                            = 1;

    /** paragon operation type */
    public static final int POSITIVE_PARAGON                  = 0;
    public static final int NEGATIVE_PARAGON                  = 1;

    /** subtotal type */
    public static final int SUBTOTAL_WITH_VAT                 = 0;
    /**
     * Subtotal types use 0 and 2, with no 1. They cannot be swapped with the document type
     * constants, where "without VAT" is 1.
     */
    public static final int SUBTOTAL_WITHOUT_VAT              = 2;

    /** discount type */
    public static final int DISCOUNT_TYPE_ABSOLUTE_DISCOUNT   = 0;
    /**
     * Bit 0 selects addition over discount and bit 1 selects relative over absolute. For example,
     * 3 = binary 11 is relative addition.
     */
    public static final int DISCOUNT_TYPE_ABSOLUTE_ADDITION   = 1;
    public static final int DISCOUNT_TYPE_RELATIVE_DISCOUNT   = 2;
    public static final int DISCOUNT_TYPE_RELATIVE_ADDITION   = 3;

    /** print interval type */
    public static final int PRINT_INTERVAL_REPORT_DATAILED    = 0x00;
    /**
     * Interval report types are 0 for detailed and 1 for summary.
     */
    public static final int PRINT_INTERVAL_REPORT_SUMMARY     = 0x01;

    /** fiscal report type */
    public static final char PRINT_REPORT_X                   = 'X';
    /**
     * Report types are chars, not ints. 'X' and 'Z' are sent as their character values.
     */
    public static final char PRINT_REPORT_Z                   = 'Z';

    /**
     * These values are decimal, not hex, and match ASCII codes: NUL 0, ETX 3, EOT 4, ACK 6, NAK
     * 21, ETB 23, FS 28. 58 is the printable ':' and is not a control code.
     */
    public static final int END_OF_WORD                         = 0;
    public static final int END_OF_TEXT                         = 3;
    public static final int END_OF_TRANSMISSION                 = 4;
    public static final int ACKNOWLEDGE_CHARACTER               = 6;
    public static final int NEGATIVE_ACKNOWLEDGE_CHARACTER      = 21;
    public static final int END_OF_TRANSMISSION_BLOCK           = 23;
    public static final int CONTROL_PREFIX                      = 28;
    public static final int START_OF_TRANSMISSION_BLOCK         = 58;

    /** errors */
    /* internal error */
    public static final int SERIAL_PORT_ERROR = -10000;
    /* working error */
    /**
     * OK,    ACKNOWLEDGE_CHARACTER
     */
    public static final int FM_OK = 0x00;

    /**
     * undefined system error. Please, contact support.
     */
    public static final int FM_ERROR_04 = 0x04;

    /**
     * command code is wrong.
     */
    public static final int FM_ERROR_20 = 0x20;

    /**
     * wrong parameter in command.
     */
    public static final int FM_ERROR_21 = 0x21;

    /**
     * operation overflow. Please, read the error message, baceuse the limit
     * may are change in future.
     */
    public static final int FM_ERROR_22 = 0x22;

    /**
     * wrong sequece of commands.
     */
    public static final int FM_ERROR_23 = 0x23;

    /**
     * fiscal memory is full. Service intervention is necessary.
     */
    public static final int FM_ERROR_24 = 0x24;

    /**
     * change of fiscalisation date is denied. Fiscalistaion date may by
     * changend only by service.
     */
    public static final int FM_ERROR_25 = 0x25;

    /**
     * filed psw, test psw.
     */
    public static final int FM_ERROR_26 = 0x26;

    /**
     * no special parameter is set - DIC, ICO, fiscalisation date.
     */
    public static final int FM_ERROR_27 = 0x27;

    /**
     * wrong format of special parameter.
     */
    public static final int FM_ERROR_28 = 0x28;

    /**
     * paragon operation error. Communication error. It's need to repeat
     * comand.
     */
    public static final int FM_ERROR_29 = 0x29;

    /**
     * silent paragon. Paragon is repete from PC based on error 29.
     */
    public static final int FM_ERROR_2a = 0x2a;

    /**
     * communication error.
     */
    public static final int FM_ERROR_30 = 0x30;

    /**
     * paragon is opened. Check paragon status.
     */
    public static final int FM_ERROR_31 = 0x31;

    /**
     * no opened paragon.
     */
    public static final int FM_ERROR_32 = 0x32;

    /**
     * deny to erease training memory. Send command report type Z.
     */
    public static final int FM_ERROR_33 = 0x33;

    /**
     * error of electronic journal. Temporarily not work.
     */
    public static final int FM_ERROR_34 = 0x34;

    /**
     * full open paysheet of electronic journal. Temporarily not work.
     */
    public static final int FM_ERROR_35 = 0x35;

    /**
     * no system parameters. Set special parameter.
     */
    public static final int FM_ERROR_40 = 0x40;

    /**
     * cutter error. Temporarily not work.
     */
    public static final int FM_ERROR_41 = 0x41;

    /**
     * no paper. Inserd paper and repeat command.
     */
    public static final int FM_ERROR_42 = 0x42;

    /**
     * wrong cash amount in drawer. Contact service.
     */
    public static final int FM_ERROR_43 = 0x43;

    /**
     * overflow of communication interface FM - PC. Temporarilly not work.
     * Please contact support if error not disappear.
     */
    public static final int FM_ERROR_46 = 0x46;

    /**
     * wrong or no certification.
     */
    public static final int FM_ERROR_50 = 0x50;

    /**
     * different code - FM is not accepted on VAT.
     */
    public static final int FM_ERROR_51 = 0x51;

    /**
     * paragon has not been printed after payment and 24 hours has been
     * uplaoded.
     */
    public static final int FM_ERROR_52 = 0x52;

    /**
     * Daily FP report was filed to uctserver.
     */
    public static final int FM_ERROR_53 = 0x53;

    /**
     * data exchange menu is blocked after filed attempt for data
     * transmission. FM is normally opened.
     */
    public static final int FM_ERROR_54 = 0x54;

    /**
     * different FM from that time item, when wes setting the link and trying
     * to download data from FM. Wrong operation.
     */
    public static final int FM_ERROR_55 = 0x55;

    /**
     * necessary update pssw during data transmof and date and time was not
     * initialized.
     */
    public static final int FM_ERROR_56 = 0x56;

    /**
     * filed uctserver, invalide password. In case of accepting new pass word,
     * it is necessary to get on PC information about new one. Call setter to
     * uctserver FM.
     */
    public static final int FM_ERROR_57 = 0x57;

    /**
     * exchange rate does not in line with uctserver.
     */
    public static final int FM_ERROR_58 = 0x58;

    /**
     * The name suffix is the hex value, so FM_ERROR_59 is 0x59, which is 89 decimal, not 59.
     */
    public static final int FM_ERROR_59 = 0x59;

    /**
     * certification fault. Wrong certification. FM was destroyed in manufacture.
     */
    public static final int FM_ERROR_60 = 0x60;

    /**
     * System FM fault. Wrong information in FM - E3.
     */
    public static final int FM_ERROR_61 = 0x61;

    /**
     * complete fault of FM.
     */
    public static final int FM_ERROR_62 = 0x62;

    /**
     * error telephone channel during data uploading - low SNR, long cable,
     * cable damage.
     */
    public static final int FM_ERROR_63 = 0x63;

    /**
     * internal error tf telephone module.
     */
    public static final int FM_ERROR_64 = 0x64;

    /**
     * internal error of FDU.
     */
    public static final int FM_ERROR_65 = 0x65;

    /**
     * internal error of telephone module.
     */
    public static final int FM_ERROR_66 = 0x66;

    /**
     * takning data from fiscal FM is green to fault. Please look for
     * Error_62 thd contact support.
     */
    public static final int FM_ERROR_67 = 0x67;

    /**
     * read error of electronic journal. Temporarily not work.
     */
    public static final int FM_ERROR_68 = 0x68;

    /**
     * in e line for number 2's are two valid or no valid e entriea.
     */
    public static final int FM_ERROR_69 = 0x69;


    /**
     * losty fiscal certification.
     */
    public static final int FM_ERROR_6A = 0x6a;

    /**
     * telephone communication interrupt during data uploading.
     */
    public static final int FM_ERROR_6B = 0x6b;

    /**
     * no answer during data uploading.
     */
    public static final int FM_ERROR_6C = 0x6c;

    /**
     * internal error. Read prompt.
     */
    public static final int FM_ERROR_6D = 0x6d;

    /**
     * mail box is filed. Increase puplication rhythm.
     */
    public static final int FM_ERROR_81 = 0x81;

    /**
     * failed E-mail messge.
     */
    public static final int FM_ERROR_82 = 0x82;

    /**
     * no supply, possible defect of wiring. Temporarily not worked.
     */
    public static final int FM_ERROR_83 = 0x83;

    /**
     * defect of hot payment platrctr.
     */
    public static final int FM_ERROR_84 = 0x84;

    /**
     * wrong configuration of hot payment protr.
     */
    public static final int FM_ERROR_85 = 0x85;


    /**
     * library errors
     */
    public static final int FM_UNSPECIFIED_ERROR              = -10001;
    /**
     * Device errors are positive hex bytes. Library errors are negative decimals from −10000 down,
     * so the sign alone separates device replies from library-side failures.
     */
    public static final int FM_ASYNC_ERROR                    = -10002;
    public static final int FM_IO_ERROR                       = -10003;
    public static final int FM_SYSTEM_INTERRUPTED_ERROR       = -10004;
    public static final int FM_UNSUPPORTED_OPERATION          = -10005;
    public static final int FM_NOT_READY_TO_RECEIVE_DATA      = -10006;


    /** com port errors */
    public static final int FM_COM_PORT_IN_USE_ERROR          = -10100;
    /**
     * Port errors occupy −10100 and below, one hundred apart from the library block, so new codes
     * must stay inside their own hundred.
     */
    public static final int FM_COM_PORT_NOT_EXIST_ERROR       = -10101;
    public static final int FM_UNSUPPORTED_COMM_OPERATION     = -10102;
    public static final int FM_COM_PORT_NOT_READY             = -10103;
    public static final int FM_BAD_LOGO_FORMAT                = -10104;
    public static final int FM_NOT_CONNECTED                  = -10105;

    /** file errors */
    public static final int FILE_NOT_FOUND                    = -10200;
    /**
     * File errors start the −10200 block.
     */
    public static final int FILE_IO_ERROR                     = -10201;

    /** library constants */
    public static final  int FM_STATE_NORMAL                    = 0;
}
