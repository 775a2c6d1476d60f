/*
 * Converts a model's budget data from one currency to another at a fixed rate held on a conversion
 * scheme. The scheme is looked up by id within the model and its rate is checked. The model's
 * existing target-currency rows are then deleted. A new row is saved for each source-currency row,
 * keeping its model, dataset, entity, account and period.
 */
package kd.epm.eb.business.currencyConvert;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 货币转换服务：按转换方案把源币种的预算数据折算为目标币种
 */
public class CurrencyConvertServiceImpl {

    private static final CurrencyConvertServiceImpl INSTANCE = new CurrencyConvertServiceImpl();

    public static CurrencyConvertServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * 执行转换：先删去体系下目标币种的数据，再按汇率写入源币种数据的折算值；方案不存在或无汇率时抛错
     */
    public void executeConvertByScheme(Long modelId, Long schemeId) {
        DynamicObject scheme = QueryServiceHelper.queryOne("eb_currconvertscheme", "id,name,srccurrency,tgtcurrency,rate",
                new QFilter("id", "=", schemeId).and("model", "=", modelId).toArray());
        if (scheme == null) {
            throw new KDBizException(ResManager.loadKDString("转换方案不存在。", "CurrencyConvertServiceImpl_0", "epm-eb-formplugin"));
        }
        BigDecimal rate = scheme.getBigDecimal("rate");
        // A null, zero or negative rate is rejected before anything is deleted.
        if (rate == null || rate.signum() <= 0) {
            throw new KDBizException(String.format(ResManager.loadKDString("转换方案【%s】未设置汇率。", "CurrencyConvertServiceImpl_1",
                    "epm-eb-formplugin"), scheme.getString("name")));
        }
        String target = scheme.getString("tgtcurrency");
        // Deletion covers every dataset of the model in the target currency, not only the rows
        // that are about to be rewritten.
        DeleteServiceHelper.delete("eb_budgetdata", new QFilter("model", "=", modelId).and("currency", "=", target).toArray());
        DynamicObject[] sources = BusinessDataServiceHelper.load("eb_budgetdata", "id,model,dataset,entity,account,period,currency,value",
                new QFilter("model", "=", modelId).and("currency", "=", scheme.getString("srccurrency")).toArray());
        List<DynamicObject> converted = new ArrayList<>(sources.length);
        for (DynamicObject source : sources) {
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject("eb_budgetdata");
            for (String field : new String[] {"model", "dataset", "entity", "account", "period"}) {
                row.set(field, source.get(field));
            }
            row.set("currency", target);
            // The new value is the source value times the rate; for example, 200 at a rate of 0.5
            // gives 100.0.
            row.set("value", source.getBigDecimal("value").multiply(rate));
            converted.add(row);
        }
        // All converted rows are saved in a single call.
        SaveServiceHelper.save(converted.toArray(new DynamicObject[0]));
    }
}
