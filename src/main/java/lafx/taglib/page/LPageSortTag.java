package lafx.taglib.page;

import javax.servlet.jsp.JspTagException;

import laf.application.page.LDefaultPageNavigation;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;
import laf.support.collection.LMultiData;

import lafx.taglib.LTagException;

/*******************************************************************************
 * <p>
 * LPageSortTag
 * <br><br>
 * 태그 사용 형식은 아래와 같다. 
 * <br><br>
 * 페이지 데이타의 소팅 처리 <br>
 * &lt;page:sort title="나이" column="2"/&gt; <br> 
 *******************************************************************************/
public class LPageSortTag extends LPageTag
{
	private static final long serialVersionUID = -1585354156587517727L;
    private LPageTag                parentTag           = null;
    /**
     * LPageNavigation 객체
     */
    private LDefaultPageNavigation  pageNavigation      = null;
    /**
     * 페이지 출력이용 LMultiData 객체
     */
    private LMultiData              pageMultiData       = null;
       
    /**
     * getter/setter
     */
    private String                  title               = null;
    /**
     * getter/setter
     */
    private String                  column              = null;
    
    /**
     * LPageSortTag 객체를 반환한다. 
     * <br><br>
     */
    public LPageSortTag()
    {
        super();
    }
    
    /**
     * @see javax.servlet.jsp.tagext.BodyTag#doStartTag() 	
     */
    public int doStartTag() throws JspTagException 
    {
        // An enclosing LPageTag is required. Without one, LAF_TLD_003 is logged and the tag
        // throws.
        parentTag = (LPageTag) findAncestorWithClass(this, LPageTag.class);
        if (parentTag == null) 
        {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "doStartTag()", "LAF_TLD_003", "Tag 'pageSort' cannot be used without its parent tag 'page'."));
            throw new LTagException("LAF_TLD_003", "Tag 'pageSort' cannot be used without its parent tag 'page'.");
        }
        
        pageNavigation  = parentTag.getPageNavigation();
        pageMultiData   = parentTag.getPageMultiData();
        // Both branches below always replace this initial value.
        String sortField = "";
        
        // Without page data or navigation, the title is printed as given instead of the
        // navigation's sort field output.
        if (pageMultiData == null || pageNavigation == null)
        {
        	sortField = title;
        }
        else
        {
        	// title and column are passed unchanged. The navigation builds the sort field text
        	// from them.
        	sortField = pageNavigation.showSortField(title, column);
        }
        
        printTagString(sortField);
        
        // The tag has no body, and its output has already been written.
        return SKIP_BODY;
    }
    
    /**
     * @see javax.servlet.jsp.tagext.Tag#doEndTag()
     */
    public int doEndTag() throws JspTagException
    {
        return EVAL_PAGE;
    }

    /**
     * title 속성의 값을 설정한다. 
     * 출력시 표시할 컬럼의 제목명 
     */
    public void setTitle(String title)
    {
        this.title = title;
    }
    /**
     * title 속성의 값을 반환한다.
     * @see #setTitle(String)
     */
    public String getTitle()
    {
        return this.title;
    }
    
    /**
     * column 속성의 값을 설정한다. 
     * 소팅 처리시 SQL 쿼리의 ORDER BY 절에 삽입될 컬럼의 이름명 
     */
    public void setColumn(String column)
    {
        this.column = column;
    }
    /**
     * column 속성의 값을 반환한다.
     * @see #setColumn(String)
     */
    public String getColumn()
    {
        return this.column;
    }
}
