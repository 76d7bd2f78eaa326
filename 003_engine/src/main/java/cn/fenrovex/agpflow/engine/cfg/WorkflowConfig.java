/*
 * Holds engine settings read from XML: an app id, a branch number, a scheduler name and a list of
 * database connection entries, plus names for the known database keys. parse turns an XML string
 * into a fresh instance through XmlUtil and merges it into an existing one, which is how
 * EngineConfiguration fills its single WorkflowConfig. Each DBConfig entry converts itself into a
 * ConnectStringElement so a connection can be registered.
 */
package cn.fenrovex.agpflow.engine.cfg;

import cn.fenrovex.agp.platform.core.data.StructalEntity;
import cn.fenrovex.agp.platform.core.db.ConnectStringElement;
import cn.fenrovex.agp.platform.core.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

public class WorkflowConfig extends StructalEntity {

	private static final long serialVersionUID = 1L;
	
	public final static String DefaultDatabaseKey = "Default";					//和配置文件中保持一致
	public final static String ConfigDatabaseKey = "ConfigDatabase";
	public final static String AttachDatabaseKey = "AttachDatabase";
	public final static String HelpDatabaseKey = "HelpDatabase";
	public final static String HistoryDatabaseKey = "HistoryDatabase";
	
	
    private String appid;
    private String brhNo;
    private String schedulerName;
    /**
     * Starts as an empty list so parse and other callers can append without a null check;
     * setDbconfigs can replace it.
     */
    private List<DBConfig> dbconfigs = new ArrayList<DBConfig>();
    
	/**
	 * Merge rules: the XML appid is taken only when the target has none, and XML dbconfigs are
	 * appended to the existing ones, so parsing the same XML twice yields every entry twice; brhNo
	 * and schedulerName from the XML are not copied.
	 */
	public static WorkflowConfig parse(String xml, WorkflowConfig config) {
        if (config.getDbconfigs() == null)
            config.setDbconfigs( new ArrayList<DBConfig>());

		WorkflowConfig cnf = null ;
		try {
			// If conversion fails, the error is printed and cnf stays null, so the target comes
			// back with only the empty-list repair applied.
			cnf = (WorkflowConfig) XmlUtil.xmlToBean(xml, WorkflowConfig.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

        if (cnf != null){
            if (cnf.getAppid() != null && config.getAppid() == null)
                config.setAppid(cnf.getAppid());
            config.getDbconfigs().addAll(cnf.getDbconfigs());
        }
        return config;
    }

    public String getAppid() {
        return appid;
    }

    public String getBrhNo() {
        return brhNo;
    }

    public String getSchedulerName() {
        return schedulerName;
    }

    public List<DBConfig> getDbconfigs() {
        return dbconfigs;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setBrhNo(String brhNo) {
        this.brhNo = brhNo;

    }

    public void setSchedulerName(String schedulerName) {
        this.schedulerName = schedulerName;
    }

    public void setDbconfigs(List<DBConfig> dbconfigs) {
        this.dbconfigs = dbconfigs;
    }

    /**
     * One database connection entry as written in the XML; maxActive and maxIdle are Integer, so
     * they can be null when not set.
     */
    public static class DBConfig{
        private  String name;
        private String providerName;
        private String driver;
        private String url;
        private String username ;         //用户名
        private String password ;         //密码
        private Integer maxActive ;        //连接池中最大连接数
        private Integer maxIdle;

        private String useType;
        
        /**
         * Copies name, provider, driver, url, credentials, maxActive and useType into a new
         * element; AgpflowEngine.configure serializes the result to JSON to register the
         * connection.
         */
        public ConnectStringElement toConnectStringElement() {
        	ConnectStringElement ce = new ConnectStringElement();
        	ce.setName(name);
        	ce.setProviderName(providerName);
        	ce.setDriver(driver);
        	ce.setUrl(url);
        	ce.setUsername(username);
        	ce.setPassword(password);
        	ce.setMaxActive(maxActive);
        	ce.setUseType(useType);
        	return ce;
        }
        
		public String getName() {
			return name;
		}

		public String getProviderName() {
			return providerName;
		}

		public String getDriver() {
			return driver;
		}

		public String getUrl() {
			return url;
		}

		public String getUsername() {
			return username;
		}

		public String getPassword() {
			return password;
		}

		public Integer getMaxActive() {
			return maxActive;
		}

		public Integer getMaxIdle() {
			return maxIdle;
		}

		public String getUseType() {
			return useType;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setProviderName(String providerName) {
			this.providerName = providerName;
		}

		public void setDriver(String driver) {
			this.driver = driver;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public void setMaxActive(Integer maxActive) {
			this.maxActive = maxActive;
		}

		public void setMaxIdle(Integer maxIdle) {
			this.maxIdle = maxIdle;
		}

		public void setUseType(String useType) {
			this.useType = useType;
		}

		
    }
}
