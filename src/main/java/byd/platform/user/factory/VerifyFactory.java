/*
 * Works out which delivery-note scheme ("new DN", "old DN" or both) a vendor's plants use, and
 * loads the matching Factory rows. A background thread started when the class loads reads
 * bps/DNselector.properties once. It fills the static sets newDN and oldDN and the
 * purchase-org-to-plant map purOrg2plants. Each constructor waits for that thread, queries the
 * vendor's RecordInfo rows, and then runs init. init gathers plant codes both directly and through
 * their purchase orgs, sets the two flags and queries the factory entities. The static fields are
 * replaced as whole objects rather than changed in place.
 */
package byd.platform.user.factory;

import byd.platform.user.persistence.InnerIbatis;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class VerifyFactory {
	/**
	 * The thread's writes to the static fields wait until class initialization is complete, so the
	 * field initializers further down cannot overwrite what it loads.
	 */
	private static final Thread refresher = new Thread(new Refresher());
	static {
		refresher.start();
	}
	private static volatile Set<String> newDN = new HashSet<String>();
	private static volatile Set<String> oldDN = new HashSet<String>();

	private List<RecordInfo> data = new ArrayList<RecordInfo>();
	private boolean isOldDN = false;
	private boolean isNewDN = false;
	private List<Factory> factoryEntitys = new LinkedList<Factory>();

	public VerifyFactory(String vendorCode) throws SQLException {
		// Once the thread has finished, no wait is needed. An interrupted wait is swallowed, so
		// construction can go on with the sets still empty.
		if (refresher.isAlive()) {
			try {
				refresher.join();
			} catch (InterruptedException ex) {
			}
		}
		data = InnerIbatis.sqlMapper.queryForList(
				"RECORDINFO.getRecordInfoByVendorCode", vendorCode);
		init();
	}

	private static class Refresher implements Runnable {
		/**
		 * These working sets are copied into the static fields at the end of run and then cleared.
		 */
		private Set<String> newDNTemp = new HashSet<String>();
		private Set<String> oldDNTemp = new HashSet<String>();

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void run() {
			InputStream in = Thread.currentThread().getContextClassLoader()
					.getResourceAsStream("bps/DNselector.properties");
			Map<String, Set<String>> temp = new HashMap<String, Set<String>>();
			Properties pair = new Properties();
			try {
				if (in == null) {
					// Turns a missing resource into the same RuntimeException as a failed load.
					// That exception ends the thread, so newDN, oldDN and purOrg2plants stay
					// empty.
					throw new Exception();
				}
				pair.load(in);
			} catch (Exception ex) {
				throw new RuntimeException("需要配置文件 bps/DNselector.properties",
						ex);
			}
			List<String[]> badConfigs = new LinkedList<String[]>();
			for (Map.Entry entry : pair.entrySet()) {
				try {
					String key = entry.getKey().toString().trim();
					String value = entry.getValue().toString().trim();
					if (key == null || key.length() == 0 || value == null
							|| value.length() == 0) {
						continue;
					}
					// The value is a tag followed by purchase org codes. For example,
					// "P01=1,ORG1,ORG2" puts P01 in newDN and adds P01 to the plant sets of ORG1
					// and ORG2.
					String[] items = value.split(",");
					// A value made only of commas splits to an empty array. It is recorded here,
					// and items[0] below then throws, which the catch swallows, so the entry is
					// skipped.
					if (items.length < 1) {
						badConfigs.add(new String[] { key, value });
					}
					int i = 0;
					for (String purOrgCode : items) {
						if (i++ == 0) {
							continue;
						}
						purOrgCode = purOrgCode.trim();
						if (purOrgCode.length() == 0) {
							continue;
						}
						// "key" from Plant to "value" from PurchaseOrg
						Set<String> plantList = temp.get(purOrgCode);
						if (plantList == null) {
							plantList = new HashSet<String>();
							temp.put(purOrgCode, plantList);
						}
						plantList.add(key);
					}
					String tag = items[0];
					// The tag is not trimmed. Only the exact strings "1" and "2" select a set; any
					// other tag still maps the plant to its purchase orgs.
					if (tag.equals("1")) {
						newDNTemp.add(key);
					} else if (tag.equals("2")) {
						oldDNTemp.add(key);
					}
				} catch (Exception ex) {
				}
			}
			purOrg2plants = temp;
			for (String[] badConfig : badConfigs) {
				System.out.println("badItem: " + badConfig[0] + "="
						+ badConfig[1]);
			}
			newDN = new HashSet<String>(newDNTemp);
			oldDN = new HashSet<String>(oldDNTemp);
			System.out.println("newDN:" + newDN);
			System.out.println("oldDN:" + oldDN);
			newDNTemp.clear();
			oldDNTemp.clear();
		}
	}

	public boolean isOldDN() {
		return isOldDN;
	}

	public boolean isNewDN() {
		return isNewDN;
	}

	/**
	 * With no RecordInfo rows this returns false, leaving both flags false and factoryEntitys as
	 * the empty list; the constructor ignores the result.
	 */
	private boolean init() {
		if (data == null || data.size() <= 0) {
			return false;
		}
		Set<String> factoryList = new HashSet<String>();
		Set<String> purOrgList = new HashSet<String>();
		for (RecordInfo info : data) {
			String factory = info.getFactorycode();
			String purOrg = info.getPurchaseorg();
			if (purOrg != null) {
				purOrg = purOrg.trim();
				if (purOrg.length() != 0 && !purOrgList.contains(purOrg)) {
					purOrgList.add(purOrg);
				}
			}
			if (factory != null && factory.trim().length() != 0) {
				factoryList.add(factory.trim());
			}
		}
		Set<String> factoryCode = new HashSet<String>();
		Set<String> _factoryCode = null;
		// Reads the volatile map once so the whole loop uses the same loaded map.
		Map<String, Set<String>> temp = purOrg2plants;
		for (String purOrg : purOrgList) {
			_factoryCode = temp.get(purOrg);
			if (_factoryCode == null) {
				continue;
			}
			factoryCode.addAll(_factoryCode);
		}
		factoryList.addAll(factoryCode);
		// The loop stops once both flags are set. A code listed in both sets marks only isNewDN,
		// because of the continue.
		for (String code : factoryList) {
			if (isNewDN && isOldDN) {
				break;
			}
			if (newDN.contains(code)) {
				isNewDN = true;
				continue;
			}
			if (oldDN.contains(code)) {
				isOldDN = true;
				continue;
			}
		}
		if (factoryList.size() == 0) {
			factoryEntitys = new LinkedList<Factory>();
		} else {
			try {
				Map factoryName = new HashMap();
				factoryName.put("lists", factoryList.toArray());
				factoryEntitys = InnerIbatis.sqlMapper.queryForList(
						"RECORDINFO.selectFactories", factoryName);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return true;
	}

	public List<Factory> getFactory() {
		return factoryEntitys;
	}

	/**
	 * Checks only the static newDN set and ignores this instance's vendor data.
	 */
	public boolean usingNewDN(String factoryCode) {
		if (newDN.contains(factoryCode)) {
			return true;
		}
		return false;
	}

	private static volatile Map<String, Set<String>> purOrg2plants = new HashMap<String, Set<String>>();

	/**
	 * Manual run: loads one fixed vendor code and prints its factories and flags.
	 */
	public static void main(String[] args) throws SQLException {

		VerifyFactory tt = new VerifyFactory("100356");
		for (Factory f : tt.getFactory()) {
			System.out.println("" + f.getFactorycode() + "  "
					+ f.getFactoryname());
		}
		System.out.println(" " + tt.isOldDN() + "" + tt.isNewDN() + ""
				+ tt.getFactory());
	}
}
