<%@ page contentType="text/html; charset=UTF-8" import="laf.application.dao.LCommonDao, laf.application.page.LPageConstants, laf.support.collection.LData" %>
<%@ taglib uri="http://lafx/taglib/page" prefix="page" %>
<%
	// 요청의 페이지 값과 조건으로 한 페이지를 읽어 request 속성 "result" 에 둔다.
	LData paging = new LData();
	paging.set(LPageConstants.TARGET_ROW, request.getParameter(LPageConstants.TARGET_ROW));
	paging.set(LPageConstants.LAFJ_ORDER_BY, request.getParameter(LPageConstants.LAFJ_ORDER_BY));
	paging.set(LPageConstants.ROWS_OF_PAGE, "3");
	paging.set(LPageConstants.PAGES_OF_INDEX, "2");
	paging.set("maxAge", request.getParameter("maxAge"));
	request.setAttribute("result", new LCommonDao().executeQueryForPage(
		"SELECT NAME, AGE FROM TAG6_PERSON WHERE AGE <= ${maxAge:INTEGER}", paging));
%>
<html><body>
<page:page name="result">
<page:navigation value="showJavaScript"/>
<form method="get"><page:navigation value="showHiddenParam"/></form>
<page:sort title="이름" column='"NAME"'/>
<ul><page:repeator noDataFoundMessage="자료가 없습니다."><li>\${NAME} (\${AGE})</li></page:repeator></ul>
<% for (String value : new String[] {"getCurrentPage", "getCurrentRow", "getPages", "getRows", "showHiddenParam",
		"showIndex", "showJavaScript", "showMoveBeforeIndex", "showMoveBeforePage", "showMoveEndPage",
		"showMoveFirstPage", "showMoveNextIndex", "showMoveNextPage", "showSelectIndex"}) { %>
<%= value %>=<page:navigation value="<%= value %>"/>
<% } %>
<page:data var="rows"/>
</page:page>
rows=${rows.NAME}
<form method="post"><page:addHiddenParam/></form>
</body></html>
