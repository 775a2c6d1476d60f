/*
 * Keeps a bill list's selection state in the parent page's cache so that it survives paging and
 * reloads. The state is one MainSubModelBillListCache entity, serialized to Base64 under a key
 * chosen from formId. It holds the user-selected ids, the default ids and an id-to-row-index map.
 * Each writer reads the stored entity, replaces one field and writes the whole entity back, so
 * fields set by other calls are kept. Readers return an empty set or map when nothing is stored.
 * cacheBillListSelect records the current page's choices, and setDefaultBillListSelect puts them
 * back on the list when rows are shown again.
 */
package kd.epm.eb.formplugin.sonmodel.helper;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IPageCache;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.sonmodel.MainSubModelEnum;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.formplugin.sonmodel.entity.MainSubModelBillListCache;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 子模型数据的页面缓存帮助类<br>
 * <p>
 *     使用当前类之前，需要先实例化一个对象
        MainSubModelCacheHelper cacheHelper = new MainSubModelCacheHelper(getPageCache(), MainSubModelEnum.Bizrule.getMemberTreemodel())
 * </p>
 */
public class MainSubModelCacheHelper {

	private static final Log log = LogFactory.getLog(MainSubModelCacheHelper.class);

	/**
	 * 父页面当前缓存
	 */
	private IPageCache parentPageCache;

	/**
	 * 当前列表的formId
	 */
	private String formId;

	/**
	 * 模板页面缓存标记
	 */
	private static final String CACHE_PREFIX_TEMPLATE = "templatePageCache";
	/**
	 * 规则页面缓存标记
	 */
	private static final String CACHE_PREFIX_BIZRULE = "bizrulePageCache";
	/**
	 * 审核页面缓存标记
	 */
	private static final String CACHE_PREFIX_EXAMINE = "examinePageCache";

	public IPageCache getParentPageCache() {
		return parentPageCache;
	}

	public void setParentPageCache(IPageCache parentPageCache) {
		this.parentPageCache = parentPageCache;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	/**
	 * formId picks the cache key. A formId matching none of the three enum forms gives a blank
	 * key, and every writer then skips storing anything.
	 */
	public MainSubModelCacheHelper(IPageCache parentPageCache, String formId) {
		this.parentPageCache = parentPageCache;
		this.formId = formId;
	}

	/**
	 * 将用户选择的数据保存在当前缓存中
	 */
	public void cacheUserSelectIds(Set<Long> userSelectIds) {
		String cacheKey = getPageCacheKey();
		// A blank key means formId matched no known form, so the write is skipped without error.
		if (StringUtils.isNotBlank(cacheKey)) {
			// Reading the stored entity first keeps the default ids and the index map that other
			// calls wrote.
			MainSubModelBillListCache mainSubModelBillListCache = getPageCacheEntity(cacheKey);
			if (mainSubModelBillListCache == null) {
				mainSubModelBillListCache = new MainSubModelBillListCache();
			}
			mainSubModelBillListCache.setUserSelectIds(userSelectIds);
			// The whole entity is reserialized, so this replaces the previous string under the
			// key.
			parentPageCache.put(cacheKey, SerializationUtils.serializeToBase64(mainSubModelBillListCache));
		}
	}

	/**
	 * 设置默认选中值
	 */
	public void cacheDefaultSelectIds(Set<Long> defaultSelectIds) {
		String cacheKey = getPageCacheKey();
		if (StringUtils.isNotBlank(cacheKey)) {
			MainSubModelBillListCache mainSubModelBillListCache = getPageCacheEntity(cacheKey);
			if (mainSubModelBillListCache == null) {
				mainSubModelBillListCache = new MainSubModelBillListCache();
			}
			mainSubModelBillListCache.setDefaultSelectIds(defaultSelectIds);
			parentPageCache.put(cacheKey, SerializationUtils.serializeToBase64(mainSubModelBillListCache));
		}
	}

	public Set<Long> getDefaultSelectIds() {
		String cacheKey = getPageCacheKey();
		String cacheStr = parentPageCache.get(cacheKey);
		if (StringUtils.isBlank(cacheStr)) {
			return Sets.newHashSet();
		}
		// Deserializing yields a new object, so changes to the returned set reach the cache only
		// after a cache method writes it back.
		MainSubModelBillListCache mainSubModelBillListCache = SerializationUtils.deSerializeFromBase64(cacheStr);
		Set<Long> cacheSelectIds = mainSubModelBillListCache.getDefaultSelectIds();
		// An entity stored without default ids still gives a usable empty set.
		if (cacheSelectIds == null) {
			cacheSelectIds = new HashSet<>(16);
		}
		return cacheSelectIds;
	}

	/**
	 * 缓存列表中每行id与其行号的对应关系
	 */
	public void cacheBillListIdAndIndexMap(DynamicObjectCollection allRows) {
		String cacheKey = getPageCacheKey();
		if (StringUtils.isBlank(cacheKey)) {
			return;
		}
		MainSubModelBillListCache mainSubModelBillListCache = getPageCacheEntity(cacheKey);
		if (mainSubModelBillListCache == null) {
			mainSubModelBillListCache = new MainSubModelBillListCache();
		}
		// LinkedHashMap keeps the ids in row order. For rows with ids 101, 205 and 330 the map is
		// {101=0, 205=1, 330=2}. An id that appears twice keeps its last index.
		Map<Long, Integer> billListIdAndIndexMap = new LinkedHashMap<>(16);
		// With null or empty rows an empty map is stored, which replaces any earlier mapping.
		if (CollectionUtils.isNotEmpty(allRows)) {
			int index = 0;
			for (DynamicObject allRow : allRows) {
				billListIdAndIndexMap.put(allRow.getLong("id"), index++);
			}
		}
		mainSubModelBillListCache.setBillListIdAndIndexMap(billListIdAndIndexMap);
		parentPageCache.put(cacheKey, SerializationUtils.serializeToBase64(mainSubModelBillListCache));
	}

	/**
	 * 获取缓存的列表行id与行号的对应关系
	 */
	public Map<Long, Integer> getBillListIdAndIndexMap() {
		String cacheKey = getPageCacheKey();
		String cacheStr = parentPageCache.get(cacheKey);
		if (StringUtils.isBlank(cacheStr)) {
			return Maps.newLinkedHashMap();
		}
		MainSubModelBillListCache mainSubModelBillListCache = SerializationUtils.deSerializeFromBase64(cacheStr);
		Map<Long, Integer> billListIdAndIndexMap = mainSubModelBillListCache.getBillListIdAndIndexMap();
		if (billListIdAndIndexMap == null) {
			billListIdAndIndexMap = new LinkedHashMap<>(16);
		}
		return billListIdAndIndexMap;
	}

	public void addCacheUserSelectIds(Set<Long> userSelectIds) {
		String cacheKey = getPageCacheKey();
		if (StringUtils.isNotBlank(cacheKey)) {
			MainSubModelBillListCache mainSubModelBillListCache = getPageCacheEntity(cacheKey);
			if (mainSubModelBillListCache == null) {
				mainSubModelBillListCache = new MainSubModelBillListCache();
			}
			// Unlike cacheUserSelectIds, this merges the given ids into the stored selection
			// instead of replacing it.
			mainSubModelBillListCache.getUserSelectIds().addAll(userSelectIds);
			parentPageCache.put(cacheKey, SerializationUtils.serializeToBase64(mainSubModelBillListCache));
		}
	}

	/**
	 * 根据当前列表的formId设置出不同的缓存标志<br>
	 * 以此来区分当前是模板、业务规则还是审核 <br>
	 */
	public String getPageCacheKey() {
		// The id comes through getFormId, so a later setFormId changes the key used by every
		// following call.
		String formId = getFormId();
		String cacheKey = "";
		// Matching ignores case. Each of the three forms gets its own key, so their selections
		// never mix in a shared parent cache.
		if (MainSubModelEnum.Template.getMemberTreemodel().equalsIgnoreCase(formId)) {
			cacheKey = CACHE_PREFIX_TEMPLATE;
		} else if (MainSubModelEnum.Bizrule.getMemberTreemodel().equalsIgnoreCase(formId)) {
			cacheKey = CACHE_PREFIX_BIZRULE;
		} else if (MainSubModelEnum.Examine.getMemberTreemodel().equalsIgnoreCase(formId)) {
			cacheKey = CACHE_PREFIX_EXAMINE;
		}
		return cacheKey;
	}

	/**
	 * 获取界面缓存中用户选择过的数据
	 */
	public Set<Long> getCacheUserSelectIds() {
		String cacheKey = getPageCacheKey();
		String cacheStr = parentPageCache.get(cacheKey);
		if (StringUtils.isBlank(cacheStr)) {
			return Sets.newHashSet();
		}
		MainSubModelBillListCache mainSubModelBillListCache = SerializationUtils.deSerializeFromBase64(cacheStr);
		Set<Long> cacheSelectIds = mainSubModelBillListCache.getUserSelectIds();
		if (cacheSelectIds == null) {
			cacheSelectIds = new HashSet<>(16);
		}
		return cacheSelectIds;
	}

	/**
	 * 设置当前选择的数据
	 *
	 * @Param listSelectedRowCollection
	 */
	public void cacheBillListSelect(ListSelectedRowCollection listSelectedRowCollection, BillList billList, MainSubModelCacheHelper mainSubModelCacheHelper) {
		// Primary keys are converted to Long so they compare equal to the Long ids kept in the
		// cache.
		Set<Long> userSelectIds = new HashSet<>(16);
		if (CollectionUtils.isNotEmpty(listSelectedRowCollection)) {
			for (ListSelectedRow selectedRow : listSelectedRowCollection) {
				userSelectIds.add(IDUtils.toLong(selectedRow.getPrimaryKeyValue()));
			}
		}
		cacheBillListSelect(userSelectIds, billList, mainSubModelCacheHelper);
	}

	/**
	 * 用当前列表页的选择结果替换缓存中本页行的选择数据
	 *
	 * @Param userSelectIds
	 * @Param billList
	 * @Param mainSubModelCacheHelper
	 */
	public void cacheBillListSelect(Set<Long> userSelectIds, BillList billList, MainSubModelCacheHelper mainSubModelCacheHelper) {
		// All rows on the list's current page, whether selected or not.
		ListSelectedRowCollection currentListAllRowCollection = billList.getCurrentListAllRowCollection();
		Set<Long> cacheUserSelectIds = mainSubModelCacheHelper.getCacheUserSelectIds();
		// Clearing every current-page id first lets deselections count. With cache {1,2,9}, page
		// rows 1, 2 and 3, and new selection {3}, removal leaves {9} and the result is {3,9}. Ids
		// selected on other pages survive.
		for (ListSelectedRow selectedRow : currentListAllRowCollection) {
			cacheUserSelectIds.remove(IDUtils.toLong(selectedRow.getPrimaryKeyValue()));
		}
		cacheUserSelectIds.addAll(userSelectIds);
		// Reading and writing go through the helper passed in, not through this instance, so that
		// helper's formId decides the key.
		mainSubModelCacheHelper.cacheUserSelectIds(cacheUserSelectIds);
	}

	/**
	 * 默认设置选择列表数据
	 *
	 * @Param data
	 * @Param billList
	 * @Param mainSubModelCacheHelper
	 * @Return
	 */
	public Set<Long> setDefaultBillListSelect(DynamicObjectCollection data, BillList billList, MainSubModelCacheHelper mainSubModelCacheHelper, int startIndex) {
		Set<Long> newCacheUserSelectIds = new HashSet<>(16);
		if (CollectionUtils.isEmpty(data)) {
			return newCacheUserSelectIds;
		}
		if (billList == null) {
			return newCacheUserSelectIds;
		}
		if (mainSubModelCacheHelper == null) {
			return newCacheUserSelectIds;
		}
		// Only ids present in both this data and the cached selection are selected.
		Set<Long> cacheUserSelectIds = mainSubModelCacheHelper.getCacheUserSelectIds();
		List<Integer> selectIndexList = new ArrayList<>(16);
		if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(cacheUserSelectIds)) {
			for (int i = 0; i < data.size(); i++) {
				DynamicObject dynamicObject = data.get(i);
				long id = dynamicObject.getLong("id");
				if (cacheUserSelectIds.contains(id)) {
					// Adding startIndex turns a position in data into a row index of the list.
					// With startIndex 20, a match at position 2 selects row 22.
					selectIndexList.add(i + startIndex);
					newCacheUserSelectIds.add(id);
				}
			}
		}
		int[] selectIndexs = new int[selectIndexList.size()];
		for (int i = 0; i < selectIndexList.size(); i++) {
			selectIndexs[i] = selectIndexList.get(i);
		}
		// Clearing first deselects rows that are no longer in the cache. With no matches an empty
		// array is passed, and the list ends with nothing selected.
		billList.clearSelection();
		billList.selectRows(selectIndexs);
		// Returns just the matched ids, a subset of the cached selection limited to this data.
		return newCacheUserSelectIds;
	}

	/**
	 * 按缓存中的用户选择设置列表选中行
	 */
	public void setUserSelect(DynamicObjectCollection data, BillList billList, MainSubModelCacheHelper mainSubModelCacheHelper, int startIndex) {
		// The set of matched ids is not returned here. Only the selection applied to the list
		// matters to callers.
		setDefaultBillListSelect(data, billList, mainSubModelCacheHelper, startIndex);
	}

	/**
	 * 获取当前缓存实体
	 */
	public MainSubModelBillListCache getPageCacheEntity(String cacheKey) {
		// Returns null when nothing is stored, and the writers then start from a new entity.
		String cacheStr = parentPageCache.get(cacheKey);
		if (StringUtils.isBlank(cacheStr)) {
			return null;
		}
		return SerializationUtils.deSerializeFromBase64(cacheStr);
	}

	/**
	 * 移除当前界面缓存
	 */
	public void removePageCache() {
		// Removes only this form's key, leaving the other forms' cached selections in place.
		parentPageCache.remove(getPageCacheKey());
	}

	public String getFormId() {
		return formId;
	}
}
