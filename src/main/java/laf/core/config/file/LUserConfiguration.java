package laf.core.config.file;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import laf.core.config.LConfigurationException;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;
import laf.support.tools.converter.LCharConversion;

/**
 * laf.conf 파일로부터 사용자 설정값을 읽어오는 기능을 제공한다.
 * 
 * LUserConfiguration은 환경설정 파일중 사용자 정의 값만을 읽어오기 위한 것 이다.
 */
public class LUserConfiguration {
    /**
     * 싱글톤, 인스턴스
     */
    private static LUserConfiguration instance;

    /**
     * 프로퍼티
     */
    private Properties properties = null;

    /**
     * 환경설정 파일 위치 값, 기본적으로 LAF_HOME/conf/laf.conf를 가리킨다.
     */
    private String confFilePath = null;

    /**
     * 환경설정 파일이 마지막으로 수정된 시간
     */
    private long lastModifiedTime = 0;

    /**
     * 
     * 생성자
     * 
     * @throws LConfigurationException
     * 
     */
    private LUserConfiguration() throws LConfigurationException {
        // getAbsolutePath로 처리해 주어야 한다.
        confFilePath = getConfFileLocation();
        refresh();
    }

    /**
     * 환경설정 파일 위치 정보를 조사하여 가져온다.
     * 
     * System.getProperty("laf.home") + "/conf"
     * 
     * @return 환경설정 파일 위치 정보
     */
    public static String getConfFileLocation() {
        StringBuffer location = new StringBuffer();
        location.append(System.getProperty("laf.home")).append("/conf");

        // If laf.home is unset, the path becomes "null/conf/laf.conf" and is resolved against the
        // working directory.
        return new File(location.toString(), "laf.conf").getAbsolutePath();
    }

    /**
     * 사용자 환경설정 정보를 읽기 위한 유일한 객체를 반환한다.
     * 
     * @return LUserConfiguration 객체
     * @throws LConfigurationException
     */
    public static synchronized LUserConfiguration getInstance() throws LConfigurationException {
        // If the constructor throws, instance stays null and the next call tries again. A created
        // instance always has non-null properties, because refresh either loads them or throws.
        if (instance == null) {
            instance = new LUserConfiguration();
        }

        return instance;
    }

    /**
     * 환경설정 정보에서 String형 값을 읽어온다.
     * 
     * 읽은 값은 LCharConversion.E2K로 변환한다.
     * 
     * @param key
     *            키값
     * @return String키값에 해당하는 환경설정값
     * @throws LConfigurationException
     */
    public String getString(String key) throws LConfigurationException {
        try {
            String strValue = properties.getProperty(key);
            if (strValue == null) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "getString(String key)", "LAF_CNF_024",
                        "value of key(" + key + ") is null"));
                throw new LConfigurationException("LAF_CNF_024", "value of key(" + key + ") is null");
            }
            // Only getString passes the value through LCharConversion.E2K. The typed getters parse
            // the raw text.
            return LCharConversion.E2K(strValue);
        } catch (LConfigurationException rpe) {
            throw rpe;
        } catch (Exception e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LUserConfiguration", "getString(String key)", "LAF_CNF_018",
                    "Check the laf.conf File : Illegal String Key : " + key));
            throw new LConfigurationException("LAF_CNF_018", "Check the laf.conf File : Illegal String Key : " + key, e);
        }
    }

    /**
     * 환경설정 정보에서 String형 값을 읽어온다. getString과 같다.
     * 
     * @param key
     *            키값
     * @return String키값에 해당하는 환경설정값
     * @throws LConfigurationException
     */
    public String get(String key) throws LConfigurationException {
        return this.getString(key);
    }

    /**
     * 환경설정 정보에서 boolean형 값을 읽어온다.
     * 
     * @param key
     *            키값
     * @return boolean키값에 해당하는 환경설정값
     * @throws LConfigurationException
     */
    public boolean getBoolean(String key) throws LConfigurationException {
        try {
            String strValue = properties.getProperty(key);

            if (strValue == null) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "getBoolean(String key)", "LAF_CNF_024",
                        "Value of key(" + key + ") is null"));
                throw new LConfigurationException("LAF_CNF_024", "Value of key(" + key + ") is null");
            }

            // The match ignores case, so "true", "True" and "TRUE" are all accepted. "yes", "1" or
            // a value with trailing spaces is rejected with LAF_CNF_019.
            strValue = strValue.toUpperCase();

            if (!("TRUE".equals(strValue) || "FALSE".equals(strValue))) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm("LUserConfiguration", "getBoolean(String key)", "LAF_CNF_019",
                        "Check the laf.conf File : Illegal Boolean Key : " + key));

                throw new LConfigurationException("LAF_CNF_019", "Check the laf.conf File : Illegal Boolean Key : " + key);
            }

            return new Boolean(strValue);
        } catch (LConfigurationException rpe) {
            throw rpe;
        } catch (Exception e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LUserConfiguration", "getBoolean(String key)", "LAF_CNF_019",
                    "Check the laf.conf File : Illegal Boolean Key : " + key));
            throw new LConfigurationException("LAF_CNF_019", "Check the laf.conf File : Illegal Boolean Key : " + key, e);
        }
    }

    /**
     * 환경설정 정보에서 int형 값을 읽어온다.
     * 
     * @param key
     *            키값
     * @return int키값에 해당하는 환경설정값
     * @throws LConfigurationException
     */
    public int getInt(String key) throws LConfigurationException {
        try {
            String strValue = properties.getProperty(key);

            if (strValue == null) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "getInt(String key)", "LAF_CNF_024",
                        "Value of key(" + key + ") is null"));
                throw new LConfigurationException("LAF_CNF_024", "Value of key(" + key + ") is null");
            }

            // Properties.load drops leading whitespace but keeps trailing whitespace. A value such
            // as "10 " fails here, as does an out-of-range value such as "2147483648". Both are
            // reported as LAF_CNF_020.
            return Integer.parseInt(strValue);
        } catch (LConfigurationException rpe) {
            throw rpe;
        } catch (Exception e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "getInt(String key)", "LAF_CNF_020",
                    "Check the laf.conf File : Illegal Integer Key : " + key + " : " + e));
            throw new LConfigurationException("LAF_CNF_020", "Check the laf.conf File : Illegal Integer Key : " + key, e);
        }
    }

    /**
     * 환경설정 정보에서 long형 값을 읽어온다.
     * 
     * @param key
     *            키값
     * @return long키값에 해당하는 환경설정값
     * @throws LConfigurationException
     */
    public long getLong(String key) throws LConfigurationException {
        try {
            String strValue = properties.getProperty(key);

            if (strValue == null) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "getLong(String key)", "LAF_CNF_024",
                        "Value of key(" + key + ") is null"));
                throw new LConfigurationException("LAF_CNF_024", "value of key(" + key + ") is null");
            }

            // Out-of-range, empty or non-numeric text is reported as LAF_CNF_021.
            return Long.parseLong(strValue);
        } catch (LConfigurationException rpe) {
            throw rpe;
        } catch (Exception e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "getLong(String key)", "LAF_CNF_021",
                    "Check the laf.conf File : Illegal Long Key : " + key + " : " + e));
            throw new LConfigurationException("LAF_CNF_021", "Check the laf.conf File : Illegal Long Key : " + key, e);
        }
    }

    /**
     * 프로퍼티 객체를 반환한다.
     * 
     * @return 프로퍼티 객체
     */
    public Properties getProperties() {
        // This is the live object. It is replaced, not updated, when refresh finds a newer file.
        return properties;
    }

    /**
     * 최신의 환경설정 파일 정보를 읽어오는 역할을 담당한다.
     * 
     * @throws LConfigurationException
     */
    public synchronized void refresh() throws LConfigurationException {
        File confFile = new File(confFilePath);
        FileInputStream fins = null;

        try {
            // A missing file also fails canRead. InternalError is used only as an internal signal
            // so the catch below can report LAF_CNF_022 (unreadable) separately from LAF_CNF_023
            // (load failure).
            if (!confFile.canRead()) {
                throw new InternalError();
            }

            // properties 객체가 아직 생성되지 않았거나, 환경설정 파일이 이전보다 수정된 경우만
            // 다시 로드한다.
            if (lastModifiedTime != confFile.lastModified() || properties == null) {
                lastModifiedTime = confFile.lastModified();
                // A new Properties object replaces the old one instead of being cleared. A
                // reference obtained earlier through getProperties keeps the old values.
                properties = new Properties();
                fins = new FileInputStream(confFile);
                properties.load(new BufferedInputStream(fins));
            }
        } catch (InternalError ie) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "refresh()", "LAF_CNF_022", confFilePath
                    + " is not readable" + " : " + ie));
            throw new LConfigurationException("LAF_CNF_022", confFilePath + " is not readable", ie);
        } catch (Exception e) {
            // The next refresh loads the file again.
            lastModifiedTime = 0;
            LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "refresh()", "LAF_CNF_023",
                    "Cannot load Configuration file : " + e));
            throw new LConfigurationException("LAF_CNF_023", "Cannot load Configuration file", e);
        } finally {
            // Only the FileInputStream is closed. The BufferedInputStream around it holds no file
            // handle of its own. A close failure is logged and not rethrown, so a successful load
            // still counts.
            if (fins != null) {
                try {
                    fins.close();
                } catch (IOException e) {
                    LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "refresh()",
                            "Exception occurred while FileInputStream close : " + e));
                }
            }
        }
    }

    /**
     * 환경설정 파일을 읽기 위한 스트림을 연다.
     * 
     * @return 환경설정 파일의 InputStream
     * @throws LConfigurationException
     */
    public InputStream inputconf() throws LConfigurationException {
        try {
            // This opens the file directly and ignores the cached properties and modification
            // time. The caller owns the returned stream and must close it.
            File confFile = new File(confFilePath);
            return new FileInputStream(confFile);
        } catch (Exception e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "inputconf()", "LAF_CNF_023",
                    "Cannot load Configuration file : " + e));
            throw new LConfigurationException("LAF_CNF_023", "Can't load configuration file", e);
        }
    }
}
