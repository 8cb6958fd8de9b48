/*
 * Wraps a servlet request together with a PlatformRequest and turns the received variables and
 * datasets into LData structures. The constructor fixes the charset used to create the
 * PlatformRequest. receiveData must run before getParamData or getDataset, which throw
 * LMiplatformException until it has. It reads the body only when the request declares a positive
 * content length, then copies every HTTP parameter into the same parameter map.
 */
package lafx.bridge.miplatform.util;

import com.tobesoft.platform.PlatformRequest;
import com.tobesoft.platform.data.DatasetList;
import com.tobesoft.platform.data.VariableList;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import laf.support.collection.LData;
import laf.support.collection.LMultiData;

public class LMiplatformRequest {

	private HttpServletRequest httpRequest = null;
	private boolean dataReceived = false;
	private int compressMethod;
	private String charset = LMiplatformConstant.DEFAULT_CHARSET;

	private LData paramData = null;
	private LMultiData datasetMap = null;

	private PlatformRequest platformRequest = null;
	private VariableList variableList = null;
	private DatasetList datasetList = null;

	public LMiplatformRequest(HttpServletRequest request) throws IOException{
		httpRequest = request;

		compressMethod = LMiplatformConstant.ENCODE_XML;

		// An accept-charset header from the client replaces the default charset, and the
		// PlatformRequest is created with whichever applies.
		if (request.getHeader("accept-charset") != null)
			charset = request.getHeader("accept-charset");

		platformRequest = new PlatformRequest(request, charset);
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset){
		this.charset = charset;
	}

	public int getCompressMethod() {
		return compressMethod;
	}

	public void setCompressMethod(int compressMethod){
		this.compressMethod = compressMethod;
	}

	public LData getDataset(String datasetName) throws LMiplatformException {
		if (datasetMap == null)	{
			throw new LMiplatformException();
		}
		LData dataset = (LData) datasetMap.get(datasetName, 0);
		if (dataset == null) {
			// A dataset name that was not received gives a new empty LData with that name instead
			// of null.
			dataset = new LData(datasetName);
		}
		return dataset;
	}

	public LData getParamData() throws LMiplatformException {
		if (paramData == null) {
			throw new LMiplatformException();
		}
		return paramData;
	}


	public void receiveData() throws Exception {

		// The flag is set before parsing, so a second call returns at once even when the first one
		// threw.
		if (dataReceived) {
			return;
		}
		dataReceived = true;

		platformRequest.receiveData();
		
		variableList = platformRequest.getVariableList();
		datasetList = platformRequest.getDatasetList();
		
		datasetMap = new LMultiData();
		paramData = new LData();

		int requestLength = 0;

		if (httpRequest != null) {
			requestLength = httpRequest.getContentLength();
		}

		// getContentLength returns -1 when the length is unknown, so such requests and empty ones
		// skip body parsing and keep the empty maps made above, with compressMethod and charset
		// unchanged.
		if (requestLength > 0) {

			this.compressMethod	= platformRequest.getCompressMethod();
			this.charset		= platformRequest.getCharset();

			paramData			= LMiplatformRequestUtil.readParamRequest(variableList);
			datasetMap			= LMiplatformRequestUtil.readDatasetReqeust(datasetList, false);
		}

		for (Enumeration parameterNames = httpRequest.getParameterNames(); parameterNames.hasMoreElements();) {

			String value = null;

			String paramName = (String) parameterNames.nextElement();
			if (paramName != null)	{

				value = httpRequest.getParameter( paramName );

				if (value != null)	{
					// HTTP parameters are set after the body variables are read, so for a name
					// both carry, this value is set last.
					paramData.setString(paramName, value);
				}
			}
		}
	}

	public HttpServletRequest getHttpRequest(){
		return httpRequest;
	}


	public PlatformRequest getPlatformRequest() {
		return platformRequest;
	}
}
