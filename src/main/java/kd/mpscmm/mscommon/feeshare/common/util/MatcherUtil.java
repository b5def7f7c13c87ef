/*
 * Builds ORM query filters that narrow target bills to those matching dimension values collected
 * from source data, driven by a list of match condition configs. buildQueryFilter walks each
 * config, reads the distinct values of its source field from the data table, optionally adds
 * configured empty values, and turns the config's comparison operator into at most one QFilter per
 * condition. For material, supplier and customer base data fields the target key is rewritten to a
 * masterid path through specialFieldDeal; isUseMasterid and getDynamicObjectId treat the same base
 * data types by their master record. Large-text conditions skip the operator handling and become
 * id-in filters built from the bill and entry ids carried by each FsLargeTextValue.
 */
package kd.mpscmm.mscommon.feeshare.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsLargeTextValue;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsMatchConditionConfig;
import kd.mpscmm.mscommon.feeshare.business.engine.core.src.bo.FsDataTable;
import kd.mpscmm.mscommon.writeoff.business.engine.core.sort.CommonComparator;
import kd.mpscmm.mscommon.writeoff.common.helper.CommonHelper;

public class MatcherUtil {
    public static final Log log = LogFactory.getLog(MatcherUtil.class);

    /**
     * 处理物料/供应商/客户字段
     * 若是上面的字段，则使用masterid，单独处理
     * @param property 字段
     * @return 更改后字段
     */
    public static String specialFieldDeal(IDataEntityProperty property) {
		if (property instanceof BasedataProp) {
			String name = property.getName();
			IDataEntityType complexType = ((BasedataProp) property).getComplexType();
			String bdType = complexType.getName();
			// The three material info types fall through to the masterid return, so a property
			// named material of type bd_materialsalinfo yields material.masterid, while
			// bd_material keeps the plain name.
			switch (bdType) {
				case "bd_materialinventoryinfo":
					// 物料；物料信息-库存信息
				case "bd_materialpurchaseinfo":
					// 物料；物料信息-采购信息
				case "bd_materialsalinfo":
					// 物料；物料信息-销售信息
					return name + ".masterid";
				case "bd_material":
					// 物料
					return name;
				case "bd_supplier":
					// 供应商
				case "bd_customer":
					// 客户
					return name + ".masterid";
				default:
			}
		}
		// Non-base-data properties and unlisted types give null, which buildQueryFilter reads as
		// no rewrite of the target key.
		return null;
	}

	/**
	 *	是否为父级字段
	 *	若是上面的字段，则使用masterid，单独处理
	 */
	public static boolean isUseMasterid(IDataEntityProperty property) {
		// Same type set as specialFieldDeal except bd_material, which answers false here because
		// it is not turned into a masterid path.
		if (property instanceof BasedataProp) {
			IDataEntityType complexType = ((BasedataProp) property).getComplexType();
			String bdType = complexType.getName();
			switch (bdType) {
				case "bd_materialinventoryinfo":
					// 物料；物料信息-库存信息
				case "bd_materialpurchaseinfo":
					// 物料；物料信息-采购信息
				case "bd_materialsalinfo":
					// 物料；物料信息-销售信息
				case "bd_supplier":
					// 供应商
				case "bd_customer":
					// 客户
					return true;
				default:
			}
		}
		return false;
	}

	/**
	 *	获取单据/分录ID
	 *	通过动态对象获取ID，注意处理特殊基础资料的情况
	 */
	public static Long getDynamicObjectId(DynamicObject obj) {
		// The type comes from the object itself, so for the listed types the id returned is that
		// of the referenced masterid record, not the object's own id.
		String bdType = obj.getDataEntityType().getName();
		switch (bdType) {
			case "bd_materialinventoryinfo":
				// 物料；物料信息-库存信息
			case "bd_materialpurchaseinfo":
				// 物料；物料信息-采购信息
			case "bd_materialsalinfo":
				// 物料；物料信息-销售信息
			case "bd_supplier":
				// 供应商
			case "bd_customer":
				// 客户
				return obj.getDynamicObject("masterid").getLong("id");
			default:
		}
		return obj.getLong("id");
	}

    /**
     * Passes no main entry field, so large-text conditions that carry entry ids produce no filter
     * through this overload.
     */
    public static List<QFilter> buildQueryFilter(List<FsMatchConditionConfig> matchConditionConfigs, FsDataTable dataTable) {
		return buildQueryFilter(matchConditionConfigs, dataTable, null);
	}

	/**
	 * 构建单据过滤条件
	 * 源单单据列表的过滤条件
	 * @param matchConditionConfigs 匹配条件
	 * @param dataTable 数据
	 * @return 过滤条件组
	 */
	public static List<QFilter> buildQueryFilter(List<FsMatchConditionConfig> matchConditionConfigs, FsDataTable dataTable,
			String wfMainFieldId) {
		List<QFilter> demosBillFilters = new ArrayList<>(16);
		for (FsMatchConditionConfig matchColumnConfig : matchConditionConfigs) {

            String srcBillFieldKey = matchColumnConfig.getSrcBillFieldKey();

			// 维度，取多个唯一值
			List<Object> dimValues = dataTable.getDimValues(srcBillFieldKey);
			String comparison = matchColumnConfig.getComparison();
			// 开启空值匹配 且 值含有空值，则将空值数据加入
			if (matchColumnConfig.getEmptyEqual() && matchColumnConfig.checkEmptyValues(dimValues)) {
				// The list from the data table is extended in place, so the added empty values
				// also take part in the in-set and sorting below.
				dimValues.addAll(matchColumnConfig.getEmptyValue());
			}
			// 未开启空值匹配 且 值全部为空（包含0），直接返回空过滤条件
			if (!matchColumnConfig.getEmptyEqual() && matchColumnConfig.checkAllEmptyValues(dimValues)) {
                log.info("核销批量获取匹配数据时【" + matchColumnConfig.getSrcBillFieldName() + "】未开启空值匹配，且值全部为空。");
				// Returning here drops the filters already built for earlier conditions; the
				// caller gets only the helper's empty filter.
				return Collections.singletonList(CommonHelper.getEmptyFilter());
			}
			String targetBillFieldKey = matchColumnConfig.getTargetBillFieldKey();
			// 特殊字段处理，若该字段为物料或者供应商或客户的字段，则替换为对应部分的master字段
            String specialField = specialFieldDeal(matchColumnConfig.getTgtPropType());
            if (specialField != null) {
                // Only the first segment of the target key is kept, e.g. entry.material becomes
                // entry.material.masterid; a key without a dot is left unchanged.
                String[] split = targetBillFieldKey.split("\\.");
                if (split.length > 1) {
                    targetBillFieldKey = split[0] + "." + specialField;
                }
            }
			// 超长文本类型使用 id in 或者 分录Id in 的过滤方式
			if (matchColumnConfig.isLargeText()) {
				// Large-text conditions never reach the operator switch, and their values must be
				// FsLargeTextValue instances because the helper casts them.
				QFilter largeTextHintQFilter = getLargeTextHintQFilter(dimValues, wfMainFieldId, matchColumnConfig.getTargetBillType());
				if (largeTextHintQFilter != null) {
					demosBillFilters.add(largeTextHintQFilter);
				}
				continue;
			}
			switch (comparison) {
			case "=":
				// The HashSet drops duplicate values, including empty values added above that were
				// already present.
				demosBillFilters.add(new QFilter(targetBillFieldKey, "in", new HashSet<>(dimValues)));
				break;
			case "!=":
				// 仅当数量为1时才设置过滤条件
				if (dimValues.size() == 1) {
					demosBillFilters.add(new QFilter(targetBillFieldKey, "!=", dimValues.get(0)));
				}
				break;
			case ">=":
			case ">":
				// Greater-than operators take the first element after sorting and less-than
				// operators take the last, so with an ascending order values 5, 2, 9 give >= 2 or
				// <= 9.
				dimValues.sort(CommonComparator.getInstance());
				demosBillFilters.add(new QFilter(targetBillFieldKey, comparison, dimValues.get(0)));
				break;
			case "<=":
			case "<":
				dimValues.sort(CommonComparator.getInstance());
				demosBillFilters.add(new QFilter(targetBillFieldKey, comparison, dimValues.get(dimValues.size() - 1)));
				break;
			// Any other operator contributes no filter for this condition.
			default:
				break;
			}
		}
		return demosBillFilters;
	}

	/**
	 *	获取超长文本的过滤条件
	 *	存在分录id但未指定分录字段时返回null
	 * @return 分录id in 与 单据id in 条件的或组合，无条件时为null
	 */
    private static QFilter getLargeTextHintQFilter(List<Object> dimValues, String wfMainFieldId, String targetEntity) {
		// A value with entry ids contributes only those, and its bill ids are used only when it
		// has no entry ids.
		List<Long> billIds = new ArrayList<>(16);
		List<Long> entryIds = new ArrayList<>(16);
        for (Object dimValue : dimValues) {
            FsLargeTextValue largeText = (FsLargeTextValue)dimValue;
            if (largeText.getEntryIds().isEmpty()) {
                billIds.addAll(largeText.getIds());
                continue;
            }
            entryIds.addAll(largeText.getEntryIds());
        }
		String idKey = "id";
		String entryField = wfMainFieldId;
		// For this target entity fixed keys are used, so wfMainFieldId is ignored.
		if ("cal_costrecord_subentity".equals(targetEntity)) {
			entryField = "entry.bizbillentryid";
			idKey = "bizbillid";
		}
        // 有分录id但没有分录字段时无法构造条件
		if (!entryIds.isEmpty() && StringUtils.isEmpty(entryField)) {
			return null;
		}
		List<QFilter> largeTextFilters = new ArrayList<>(16);
		if (!entryIds.isEmpty()) {
			largeTextFilters.add(new QFilter(entryField, "in", entryIds));
		}
		if (!billIds.isEmpty()) {
			largeTextFilters.add(new QFilter(idKey, "in", billIds));
		}
		// The filters are joined with or, e.g. entry ids 11 and 12 with bill id 1 give entryField
		// in (11, 12) or id in (1); with no ids at all the result is null.
		QFilter largeTextFilter = null;
		for (QFilter ltFilter : largeTextFilters) {
			if (largeTextFilter == null) {
				largeTextFilter = ltFilter;
			} else {
				largeTextFilter.or(ltFilter);
			}
		}
        return largeTextFilter;
    }
}
