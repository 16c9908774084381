package kd.bos.servicehelper.basedata;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;
import java.util.Objects;
import java.util.stream.Stream;

import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * Stand-in for the host platform's base data service. Exchange rates are read from the store's "bd_exrate"
 * rows (exratetable, sourcecurrency, targetcurrency, effectdate, exrate): the latest rate in effect on the date.
 */
public class BaseDataServiceHelper {
    /** 1 for the same currency; null when the table holds no rate in effect. */
    public static BigDecimal getExchangeRate(Long exRateTableId, Long sourceCurrencyId, Long targetCurrencyId, Date date) {
        if (Objects.equals(sourceCurrencyId, targetCurrencyId)) {
            return BigDecimal.ONE;
        }
        QFilter filter = new QFilter("exratetable", "=", exRateTableId).and("sourcecurrency", "=", sourceCurrencyId)
                .and("targetcurrency", "=", targetCurrencyId);
        return Stream.of(TmcDataServiceHelper.load("bd_exrate", "effectdate,exrate", filter.toArray()))
                .filter(rate -> date == null || !rate.getDate("effectdate").after(date))
                .max(Comparator.comparing(rate -> rate.getDate("effectdate")))
                .map(rate -> rate.getBigDecimal("exrate")).orElse(null);
    }
}
