/*
 * Pairs each precision rounding type code (1, 2 or 3) with a second integer mode and a localized
 * label. Callers pass a stored type code to getEnumByVal to get the paired mode, or call
 * getRoundingMode on a constant to get its label from the mpscmm-mscommon-feeshare resources.
 */
package kd.mpscmm.mscommon.feeshare.ext.scmc.enums;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

public enum PrecisionAccountEnum {
    /**
     * Type codes are unique across the constants, so getEnumByVal matches at most one; the second
     * argument is the value it returns.
     */
    Round(1, 4), Ceil(2, 1), Floor(3, 0);

    private int precisionAccountType;
    private int bigDecimalRountMode;

    private PrecisionAccountEnum(int precisionAccountType, int bigDecimalRountMode) {
        this.precisionAccountType = precisionAccountType;
        this.bigDecimalRountMode = bigDecimalRountMode;
    }

    public String getRoundingMode() {
        return getLangRoundingMode();
    }

    public int getPrecisionAccountType() {
        return precisionAccountType;
    }

    public int getBigDecimalRountMode() {
        return bigDecimalRountMode;
    }

    /**
     * Scans the three constants in declaration order; an unknown code such as 0 or 4 throws
     * KDBizException instead of returning a default. Example: 2 returns 1.
     */
    public static int getEnumByVal(int precisionAccountType) {
        for (PrecisionAccountEnum p : values()) {
            if (p.getPrecisionAccountType() == precisionAccountType) {
                return p.getBigDecimalRountMode();
            }
        }
        throw new KDBizException("error Enum value : " + precisionAccountType);
    }

    /**
     * 精度舍位方式：1=四舍五入；2=舍位；3=进位
     */
    private String getLangRoundingMode() {
        // The switch has no default, so a type code outside 1 to 3 would return null.
        String roundingMode = null;
        switch (precisionAccountType) {
            case 1:
                roundingMode = ResManager.loadKDString("四舍五入", "PrecisionAccountEnum_0", "mpscmm-mscommon-feeshare",
                        new Object[] {});
                break;
            case 2:
                roundingMode = ResManager.loadKDString("舍位", "PrecisionAccountEnum_1", "mpscmm-mscommon-feeshare",
                        new Object[] {});
                break;
            case 3:
                roundingMode = ResManager.loadKDString("进位", "PrecisionAccountEnum_2", "mpscmm-mscommon-feeshare",
                        new Object[] {});
                break;
        }
        return roundingMode;
    }
}
