/*
 * Holds one currency's code, name, display settings, latest rate and the time that rate was set.
 * It is Serializable so it can travel inside a Bundle, as CurrencyRateFetcher does under "ID".
 * After a successful parse, CurrencyRateFetcher sets rate, lastUpdatedTime and apiCalled on it.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

public class CurrencyModel implements Serializable {

    private String currency_code;
    private String name;
    private String currency_format;
    private boolean show;
    private String decimal;
    /**
     * Zero until a rate is set, the same as the default for a double.
     */
    private double rate=0;
    private boolean apiCalled;
    /**
     * Milliseconds since the epoch when set from System.currentTimeMillis; 0 means it was never
     * set.
     */
    private long lastUpdatedTime;

    public long getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public void setLastUpdatedTime(long lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }

    public boolean isApiCalled() {
        return apiCalled;
    }

    public void setApiCalled(boolean apiCalled) {
        this.apiCalled = apiCalled;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurrency_format() {
        return currency_format;
    }

    public void setCurrency_format(String currency_format) {
        this.currency_format = currency_format;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public String getDecimal() {
        return decimal;
    }

    public void setDecimal(String decimal) {
        this.decimal = decimal;
    }

    @Override
    public String toString() {
        return  "{currency_code:'"+ currency_code +'\'' +
                ",name:'" + name + '\'' +
                ",currency_format:'" + currency_format + '\'' +
                ",decimal:'" + decimal +'\''+
                '}';
    }
}
