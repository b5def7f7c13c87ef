/*
 * Creates the plugin instances configured for each fee share category, caches them, and hands them
 * out filtered by interface. getPlugins builds every configured class on the first request for a
 * category id and reuses those same instances afterwards. A class that implements both the filter
 * and the write-back interface is therefore one object shared by both proxies. The two create
 * methods wrap the filtered lists in proxies. getWfMainFieldPlugin is separate: it finds main
 * field plugins through ServiceLoader rather than from the category config.
 */
package kd.mpscmm.mscommon.feeshare.business.engine.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ServiceLoader;
import java.util.Set;

import kd.bos.exception.KDBizException;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FeeShareTypeConfig;
import kd.mpscmm.mscommon.feeshare.business.engine.core.writeback.IWriteBackPlugin;
import kd.mpscmm.mscommon.feeshare.ext.defaultplugin.proxy.FeeShareFilterPluginProxy;
import kd.mpscmm.mscommon.feeshare.ext.defaultplugin.proxy.FeeSharePluginProxy;
import kd.mpscmm.mscommon.feeshare.lang.EngineLang;
import kd.sdk.mpscmm.mscommon.writeoff.extpoint.IWriteOffBasePlugin;
import kd.sdk.mpscmm.mscommon.writeoff.extpoint.writeoff.IFilterPlugin;
import kd.sdk.mpscmm.mscommon.writeoff.extpoint.writeoff.IWriteOffMainFieldCalPlugin;

/**
 * 分摊类别的插件：按类别启用的插件行创建，每个类别创建一次
 */
public class FsPluginExtFactory {
    /**
     * Keyed by category id and kept for the life of this factory. A failed creation stores
     * nothing, so the next request for that id tries again.
     */
    private final Map<Long, List<Object>> typePlugins = new HashMap<>(4);

    /**
     * 类别插件中实现该接口的插件；核销插件只在其适用类别为空或包含该类别时使用
     */
    public <T> List<T> getPlugins(FeeShareTypeConfig typeConfig, Class<T> pluginType) {
        List<Object> plugins = typePlugins.get(typeConfig.getId());
        if (plugins == null) {
            plugins = createPlugins(typeConfig.getPluginClasses());
            typePlugins.put(typeConfig.getId(), plugins);
        }
        List<T> result = new ArrayList<>(4);
        for (Object plugin : plugins) {
            // A plugin must match the requested interface, and an IWriteOffBasePlugin must also
            // pass isForType. Example: a filter plugin declaring ids {1, 2} is returned for
            // category 1 and dropped for category 3. One declaring null or an empty set is
            // returned for every category.
            if (pluginType.isInstance(plugin) && (!(plugin instanceof IWriteOffBasePlugin) || isForType((IWriteOffBasePlugin) plugin, typeConfig.getId()))) {
                result.add(pluginType.cast(plugin));
            }
        }
        return result;
    }

    private static boolean isForType(IWriteOffBasePlugin plugin, Long typeId) {
        Set<Long> typeIds = plugin.getWriteOffTypeIds();
        return typeIds == null || typeIds.isEmpty() || typeIds.contains(typeId);
    }

    /**
     * Builds the classes in configured order through their no-argument constructors, and that
     * order is the order the proxies call them in. The first class that cannot be loaded or built
     * aborts the whole list with a KDBizException naming it.
     */
    private static List<Object> createPlugins(List<String> classNames) {
        List<Object> plugins = new ArrayList<>(classNames.size());
        for (String className : classNames) {
            try {
                plugins.add(Class.forName(className).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new KDBizException(EngineLang.pluginCreateFail(className));
            }
        }
        return plugins;
    }

    public FeeShareFilterPluginProxy createFilterPluginProxy(FeeShareTypeConfig typeConfig) {
        return new FeeShareFilterPluginProxy(getPlugins(typeConfig, IFilterPlugin.class));
    }

    public FeeSharePluginProxy createWriteOffPluginProxy(FeeShareTypeConfig typeConfig) {
        return new FeeSharePluginProxy(getPlugins(typeConfig, IWriteBackPlugin.class));
    }

    /**
     * 插件字段相同且适用于该类别单据行的主字段插件
     */
    public static IWriteOffMainFieldCalPlugin getWfMainFieldPlugin(String pluginField, Long wfTypeBillEntryId) {
        // ServiceLoader is scanned afresh on each call, and the first provider in its order that
        // matches wins. The fields must be equal (two nulls count as equal) and the id set must
        // contain the id. Example: a provider for field amount with ids {10} is returned for
        // (amount, 10). For (amount, 11) the scan continues and throws if nothing else matches.
        for (IWriteOffMainFieldCalPlugin plugin : ServiceLoader.load(IWriteOffMainFieldCalPlugin.class)) {
            Set<Long> billEntryIds = plugin.getWfTypeBillEntryId();
            if (Objects.equals(pluginField, plugin.getPluginField()) && billEntryIds != null && billEntryIds.contains(wfTypeBillEntryId)) {
                return plugin;
            }
        }
        throw new KDBizException(EngineLang.wfMainFieldPluginFail(pluginField, wfTypeBillEntryId));
    }
}
