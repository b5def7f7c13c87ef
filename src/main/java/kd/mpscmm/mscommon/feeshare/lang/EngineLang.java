/*
 * Builds the fee share engine's messages. Each method loads a localized text by a fixed resource
 * key under the fee share system type and, where needed, fills its placeholders with
 * String.format. FsPluginExtFactory passes two of these texts straight into KDBizException.
 */
package kd.mpscmm.mscommon.feeshare.lang;

import kd.bos.dataentity.resource.ResManager;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsMatchRelationConfig;
import kd.mpscmm.mscommon.feeshare.business.engine.core.src.bo.FeeShareMatchGroup;
import kd.mpscmm.mscommon.feeshare.common.consts.FSCommonConst;

/**
 * 分摊引擎的提示信息
 */
public class EngineLang {

    public static String denomIsZero() {
        // Resource keys EngineLang_0 through EngineLang_14 each belong to exactly one message, so
        // a new message needs a new key.
        return ResManager.loadKDString("分摊分母为0，无法分摊。", "EngineLang_0", FSCommonConst.FS_SYSTEM_TYPE);
    }

    public static String matchBillFail(FeeShareMatchGroup group, FsMatchRelationConfig relationConfig) {
        // Numbered placeholders fix each argument's slot: 1 is the category name, 2 the group's
        // bill name, 3 the relation's target bill type. The group must carry both a type config
        // and a bill config, or this throws NullPointerException.
        return String.format(ResManager.loadKDString("【%1$s】单据【%2$s】未匹配到【%3$s】的数据。", "EngineLang_1", FSCommonConst.FS_SYSTEM_TYPE),
                group.getTypeConfig().getName(), group.getBillTypeConfig().getBillName(), relationConfig.getTargetBillType());
    }

    public static String matchRuleValidateFail() {
        return ResManager.loadKDString("分摊方案的匹配规则不存在。", "EngineLang_2", FSCommonConst.FS_SYSTEM_TYPE);
    }

    public static String matchValidateFailBan(String number) {
        return String.format(ResManager.loadKDString("匹配规则【%s】未启用或未加载。", "EngineLang_3", FSCommonConst.FS_SYSTEM_TYPE), number);
    }

    public static String matchValidateFailDelete(Long id) {
        // %s prints the id's decimal digits, and a null id prints as the word null.
        return String.format(ResManager.loadKDString("匹配规则（ID：%s）已删除。", "EngineLang_4", FSCommonConst.FS_SYSTEM_TYPE), id);
    }

    public static String schemeValidateFailBan(String number) {
        return String.format(ResManager.loadKDString("分摊方案【%s】未启用或未加载。", "EngineLang_5", FSCommonConst.FS_SYSTEM_TYPE), number);
    }

    public static String schemeValidateFailDelete(Long id) {
        return String.format(ResManager.loadKDString("分摊方案（ID：%s）已删除。", "EngineLang_6", FSCommonConst.FS_SYSTEM_TYPE), id);
    }

    public static String recordMappingValidateFail() {
        return ResManager.loadKDString("分摊记录映射不存在。", "EngineLang_7", FSCommonConst.FS_SYSTEM_TYPE);
    }

    public static String shareRuleValidateFail() {
        return ResManager.loadKDString("分摊规则不存在或与分摊类别的单据不符。", "EngineLang_8", FSCommonConst.FS_SYSTEM_TYPE);
    }

    public static String wfTypeValidateFail() {
        return ResManager.loadKDString("费用分摊类别不存在。", "EngineLang_9", FSCommonConst.FS_SYSTEM_TYPE);
    }

    public static String wfMappingFail(String number) {
        return String.format(ResManager.loadKDString("分摊记录映射【%s】不存在。", "EngineLang_10", FSCommonConst.FS_SYSTEM_TYPE), number);
    }

    public static String getHintBillFieldFail(String billName, String fieldKey) {
        // Example: billName Order and fieldKey qty fill the two brackets in that order, whatever
        // order a translation writes them in.
        return String.format(ResManager.loadKDString("单据【%1$s】取字段【%2$s】的值失败。", "EngineLang_11", FSCommonConst.FS_SYSTEM_TYPE), billName, fieldKey);
    }

    public static String shareRuleNotMatch() {
        return ResManager.loadKDString("没有满足前置条件的分摊标准。", "EngineLang_12", FSCommonConst.FS_SYSTEM_TYPE);
    }

    public static String pluginCreateFail(String className) {
        // className is the same fully qualified name that Class.forName failed on.
        return String.format(ResManager.loadKDString("插件【%s】无法创建。", "EngineLang_13", FSCommonConst.FS_SYSTEM_TYPE), className);
    }

    public static String wfMainFieldPluginFail(String pluginField, Long billRowId) {
        // The field and the row id are the same pair that getWfMainFieldPlugin found no provider
        // for.
        return String.format(ResManager.loadKDString("未找到插件字段【%1$s】、单据行【%2$s】的主字段插件。", "EngineLang_14", FSCommonConst.FS_SYSTEM_TYPE), pluginField, billRowId);
    }
}
