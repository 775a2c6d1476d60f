/*
 * Names the page-cache keys, one string per cached value, so every reader and writer uses the same
 * key.
 */
package kd.epm.eb.formplugin.datalock.bgmddatalockcase;

public interface DataLockPageCache {
    String CURR_CASE_KEY = "currCaseKey";
    String CASE_PAGE_CACHE_LIST = "casePageCacheList";
    String ENTRY_CASE_ID = "entrycaseId";
    String DataChange ="DataChange";
    String PERIODTOCOLUMN="periodToColumn";
    String COLUMNTOPERIOD="columnToPeriod";
}
