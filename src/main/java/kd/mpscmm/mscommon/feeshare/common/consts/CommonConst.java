/*
 * Shared string constants for the write-off side: entity and field keys, dotted entry field paths,
 * cache and parameter keys, separators, and short codes for write-back type and write-off mode.
 * Values are compared as plain strings, so several names with the same value cannot be told apart
 * at runtime.
 */
package kd.mpscmm.mscommon.feeshare.common.consts;

public class CommonConst {
   /**
    * Identifies the write-off system type. This is the only constant whose value differs from
    * FSCommonConst.
    */
   public static final String WF_SYSTEM_TYPE = "mpscmm-mscommon-writeoff";
   /**
    * Separators used for joining keys: "&&" here, "#" in KDTX_SPIT_KEY and "@@" in SPIT.
    */
   public static final String SPIT_KEY = "&&";
   public static final String IS_RE_ENTRY = "isReEntry";
   public static final String IS_NOT_RE_ENTRY = "isNotReEntry";
   /**
    * Write-back type codes are "0" to add, "1" to subtract and "2" to cover. Stored values must
    * use these exact strings.
    */
   public static final String WRITE_BACK_TYPE_ADD = "0";
   public static final String WRITE_BACK_TYPE_SUB = "1";
   public static final String WRITE_BACK_TYPE_COVER = "2";
   public static final String DBROUT = "dbRout";
   public static final String SQL_BUILDER = "sqlBuilder";
   /**
    * WFFIELD_BILL and WFFIELD_FIELD both hold "A", so a check against either one matches the same
    * stored value.
    */
   public static final String WFFIELD_BILL = "A";
   public static final String WFFIELD_FORMULA = "B";
   public static final String WFFIELD_PLUGIN = "C";
   public static final String OTHER_BILL_BACK_WRITE = "1";
   public static final String SQL = "sql";
   public static final String PARAM = "params";
   public static final String EMPTY = " ";
   public static final String AP_FINAPBILL = "ap_finapbill";
   /**
    * Dotted paths name an entry and one of its fields, such as the source bill id under
    * detailentry.
    */
   public static final String SOURCE_BILLID = "detailentry.e_sourcebillid";
   public static final String SOURCE_ENTRY_BILLID = "detailentry.e_sourcebillentryid";
   public static final String CAL_COSTRECORD = "cal_costrecord_subentity";
   public static final String BIZ_BILLID = "bizbillid";
   public static final String BIZ_ENTRY_BILLID = "entry.bizbillentryid";
   /**
    * Write-off mode codes are "1" for flow, "2" for manual and "3" for manual flow.
    */
   public static final String WF_MODE_FLOW = "1";
   public static final String WF_MODE_MANUAL = "2";
   public static final String WF_MODE_MANUAL_FLOW = "3";
   public static final String KDTX_SPIT_KEY = "#";
   public static final String CA_RECORD_KEY = "chargeAgainstRecordKey";
   public static final String ACTION_SET_ENTRYFIELD = "configuregrid";
   public static final String SUFFIX = "suffix";
   public static final String ASSIS_FIELD = "assisField";
   public static final String MAIN_FIELD = "mainField";
   public static final String ALIAS = "alias";
   public static final String[] ENTRY_KEYS = new String[]{"entry_a", "entry_b", "entry_c", "entry_d"};
   public static final String CURWF_DATA = "curwfdata";
   public static final String WFFIELD_FIELD = "A";
   public static final String SPIT = "@@";
   public static final String RECORD = "record";
   public static final String WRITEOFF_OBJECTS = "writeoffObjects";
   public static final String IS_MANUAL = "ismanual";
   public static final String IM_PURINBILL = "im_purinbill";
   public static final String BILLNO = "billno";
   public static final String IMAPP_ID = "=9Q86DR2P+Q";
   public static final String PURINISWITHBLUEDOCAUTO = "puriniswithbluedocauto";
   public static final String NOWRITEOFF = "1";
   public static final String IS_WRITE_LOG = "isWriteLog";
   public static final String FLOW_WRITEOFF_MODE = "F";
   public static final String IS_MATCH = "ismatch";
   public static final String CAN_WRITEOFF = "canwriteoff";
}
