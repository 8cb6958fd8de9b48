package laf.application.dco;

import java.io.File;
import java.util.HashMap;

import laf.application.dco.xml.LXmlDCOContextBuilder;
import laf.core.config.LConfiguration;
import laf.core.config.LConfigurationException;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;

/**
 * 
 * <p>DCOContext 팩토리 클래스로서 파라미터 key를 기반으로 DCOContext을 반환한다. </p>
 *
 */
public class LDCOFactory{
    
    private static final String DIRECTORY_KEY =
        "/configuration/laf/dco/directory";
    
    private static LDCOFactory instance = null;
    
    /**
     * This static cache is shared by all callers and guarded by the singleton's lock. It is keyed by
     * the full file path, not the bare context name.
     */
    private static HashMap contexts = new HashMap();
    
    /**
     * Context 명칭으로 이미 등록되어있는 DCOContext가 있다면 반환해 주고,
     * 없는 경우는 새로 file에서 생성하고 등록한 후 반환 한다. 
     * @param contextName - 불러오고자 하는 context 명칭
     * @return 주어진 명칭(contextName)과 동일한 DCOContext
     * @throws LDCOContextException
     */
    public synchronized LDCOContext get(String contextName) throws LDCOContextException {
    	
        try {
            // SetUp
            String directory =
                LConfiguration.getInstance().getString(DIRECTORY_KEY, null);
            
            // A missing or empty directory setting throws LAF_DCO_012.
            if(directory == null || directory.equals("")) {
                LLog.lafj.println(
                	LLogUtils.toDefaultLogForm(
                		this.getClass().getName(),
                		"get(String key)",
                		"LAF_DCO_012",
                		"Can't find a dco directory information(" +
                		DIRECTORY_KEY + ") from laf.xml")
                	);
                throw new LDCOContextException("LAF_DCO_012", 
                	"Can't find a dco directory information(" +
                	DIRECTORY_KEY + ") from laf.xml"
                	);
            }
            
            //디렉토리 마지막 문자 체크
            if(!directory.endsWith("/")) {
                // A slash is appended when missing, e.g. directory "conf/dco" and name "order"
                // give key "conf/dco/order.xml".
                directory = directory + "/";
            }
            
            //full context 명칭
            String ctxKey = directory + contextName + ".xml";
            
            //dco Context가 생성된 적이 없으면 
            // Each file is built only once per key. Later edits to the file are not seen until
            // reset() empties the cache.
            if(!contexts.containsKey(ctxKey)) {
                
                //file 에서 읽어들여 재생성한다.
                LDCOContext dcoContext =
                    LXmlDCOContextBuilder.buildDCOContext(new File(ctxKey));    
                
                contexts.put(ctxKey,dcoContext);
            }
            
            return (LDCOContext)contexts.get(ctxKey);
        }
        catch(LConfigurationException e) {
            // Configuration read failures are wrapped with code LAF_DCO_013.
            throw new LDCOContextException("LAF_DCO_013", "Can't read configuration data", e);
        }
    }
    
    /**
     * Singleton
     */
    public static synchronized LDCOFactory getInstance() {
        // The instance is created lazily under the class lock.
        if(instance == null) instance = new LDCOFactory();
        return instance;
    }
    
    /**
     * 내부에 관리되는 DCOContext 정보를 모두 삭제한다.
     */
    public synchronized void reset(){
    	// Clearing only drops cached entries. Contexts already handed out keep working, and the
    	// next get() rebuilds from the file.
    	if(contexts != null) contexts.clear();
    }
}
