/*
 * Three layouts a write-off record template can take.
 */
package kd.mpscmm.mscommon.writeoff.common.consts;

/**
 * 核销记录模板类型
 */
public enum WriteoffTemplateTypeEnum {
    TEMPLATE_LEFT_RIGHT, TEMPLATE_UP_DOWN, TEMPLATE_MAIN_ASSIST
}
