// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.MetadataServiceHelper;

/**
 * Runs an operation: a handler registered for the form and operation answers alone; otherwise the
 * op plug-ins that the form names add their validators, whose errors fail the operation, then in
 * one transaction "save" stores, "delete" removes, and each plug-in does its own work. An error
 * there rolls the transaction back and fails the operation with its message.
 */
public class OperationServiceHelper {
    private static final Map<String, BiFunction<DynamicObject[], OperateOption, OperationResult>> HANDLERS = new HashMap<>();

    public static void registerHandler(String entityName, String operationKey,
            BiFunction<DynamicObject[], OperateOption, OperationResult> handler) {
        HANDLERS.put(entityName + "#" + operationKey, handler);
    }

    public static OperationResult executeOperate(String operationKey, String entityName, Object[] pkIds, OperateOption option) {
        List<DynamicObject> objs = new ArrayList<>();
        for (Object pk : pkIds) {
            DynamicObject obj = DataStore.load(entityName, pk);
            if (obj != null) {
                objs.add(obj);
            }
        }
        return executeOperate(operationKey, entityName, objs.toArray(new DynamicObject[0]), option);
    }

    public static OperationResult executeOperate(String operationKey, String entityName, DynamicObject[] dataEntities, OperateOption option) {
        BiFunction<DynamicObject[], OperateOption, OperationResult> handler = HANDLERS.get(entityName + "#" + operationKey);
        if (handler != null) {
            return handler.apply(dataEntities, option);
        }
        MainEntityType type = MetadataServiceHelper.getDataEntityType(entityName);
        List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
        for (String className : type.getOpPlugins(operationKey)) {
            try {
                plugins.add((AbstractOperationServicePlugIn) Class.forName(className).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("op plug-in " + className + " can not be created", e);
            }
        }
        AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
        plugins.forEach(p -> p.onAddValidators(validatorArgs));
        ExtendedDataEntity[] extended = new ExtendedDataEntity[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            extended[i] = new ExtendedDataEntity(dataEntities[i]);
        }
        List<String> errors = new ArrayList<>();
        for (AbstractValidator validator : validatorArgs.getValidators()) {
            validator.setDataEntities(extended);
            validator.validate();
            errors.addAll(validator.getErrorMessages());
        }
        if (!errors.isEmpty()) {
            return new OperationResult(false, String.join("\n", errors), Collections.emptyList());
        }
        List<Object> pks = new ArrayList<>();
        try (TXHandle tx = TX.required()) {
            try {
                for (DynamicObject obj : dataEntities) {
                    if ("save".equals(operationKey)) {
                        DataStore.save(obj);
                    } else if ("delete".equals(operationKey)) {
                        DataStore.delete(entityName, obj.getPkValue());
                    }
                    pks.add(obj.getPkValue());
                }
                EndOperationTransactionArgs args = new EndOperationTransactionArgs(operationKey, dataEntities);
                // Here the plug-ins get only onAddValidators and endOperationTransaction, unlike
                // the platform, which also raises its other operation events, such as
                // beginOperationTransaction and afterExecuteOperationTransaction.
                plugins.forEach(p -> p.endOperationTransaction(args));
            } catch (RuntimeException e) {
                tx.markRollback();
                return new OperationResult(false, e.getMessage(), Collections.emptyList());
            }
        }
        return new OperationResult(true, operationKey + " succeeded: " + pks.size(), pks);
    }
}
