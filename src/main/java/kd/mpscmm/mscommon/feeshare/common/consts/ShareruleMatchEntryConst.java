/*
 * Keys of the match condition entry, matchconditionentity, on the share rule. Each row pairs a
 * source field and a target field through a comparison.
 */
package kd.mpscmm.mscommon.feeshare.common.consts;

public class ShareruleMatchEntryConst {
   public static final String DT = "matchconditionentity";
   public static final String ID = "id";
   public static final String SRCWFBILLALIAS = "srcwfbillalias";
   public static final String TGTWFBILLALIAS = "tgtwfbillalias";
   public static final String MATCHPRESET = "matchpreset";
   public static final String EMPTYEQUAL = "emptyequal";
   public static final String SRCBILLFIELDNAME = "srcbillfieldname";
   public static final String SRCBILLFIELDKEY = "srcbillfieldkey";
   public static final String COMPARISON = "comparison";
   public static final String TARGETBILLFIELDNAME = "targetbillfieldname";
   public static final String TARGETBILLFIELDKEY = "targetbillfieldkey";
   /**
    * Comma-separated list of the nine field keys above, in declaration order, for use as one
    * selection string. When a key above changes, this list must change too.
    */
   public static final String AllProperty = "srcwfbillalias, tgtwfbillalias, matchpreset, emptyequal, srcbillfieldname, srcbillfieldkey, comparison, targetbillfieldname, targetbillfieldkey";
}
