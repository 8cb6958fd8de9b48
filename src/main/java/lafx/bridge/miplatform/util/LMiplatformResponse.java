package lafx.bridge.miplatform.util;

import com.tobesoft.platform.PlatformResponse;
import com.tobesoft.platform.data.DatasetList;
import com.tobesoft.platform.data.VariableList;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import laf.support.collection.LData;
import laf.support.collection.LMultiData;

/**
 * <p>
 * Title: Miplatform의 응답을 위한 유틸리티 클래스
 * </p>
 * <p>
 * Description: URL 패턴 매핑에서 요청을 Miplatform으로 전환하도록 설정한 경우의 응답을 위한 유틸리티 클래스
 * </p>
 * 
 * 
 */
public class LMiplatformResponse {
	private HttpServletResponse response = null;

	private PlatformResponse platformResponse = null;

	// 인코딩 캐릭터셋
	private String charset = LMiplatformConstant.DEFAULT_CHARSET;

	// Miplatform 응답여부
	private boolean miplatformResponse = true;

	//응답 시 자동 전송.(기본값 : true)
	private boolean isAutoSend = true;
	
	// 응답으로 보낼 파라메터 데이터들
	private LData paramData = null;
	
	// Dataset 추가를 위한 임시저장 LMultiData 객체
	private LMultiData datasets = null;
	
	// Miplatform 변수 리스트
	private VariableList variableList = null;

	// Miplatform 데이터셋 리스트
	private DatasetList datasetList = null;

	/**
	 * 생성자
	 * 
	 * @param response
	 */
	public LMiplatformResponse(HttpServletResponse response) throws IOException {
		// Compress mode 3 is passed unchanged to PlatformResponse.
		this(response, LMiplatformConstant.ENCODE_XML,
				LMiplatformConstant.DEFAULT_CHARSET);
	}

	/**
	 * 
	 * @param response
	 * @param charset
	 * @throws IOException
	 */
	public LMiplatformResponse(HttpServletResponse response, String charset)
			throws IOException {
		this(response, LMiplatformConstant.ENCODE_XML, charset);
	}

	/**
	 * 생성자
	 * 
	 * @param response
	 * @param compressMode
	 * @throws IOException
	 */
	public LMiplatformResponse(HttpServletResponse response, int compressMode)
			throws IOException {
		this(response, compressMode, LMiplatformConstant.DEFAULT_CHARSET);
	}

	/**
	 * 생성자
	 * 
	 * @param response
	 * @throws IOException
	 */
	public LMiplatformResponse(HttpServletResponse response, int compressMode,
			String charset) throws IOException {
		// The charset is fixed into PlatformResponse here. A later setCharset affects only
		// sendDataCsv.
		this.response = response;
		this.charset = charset;
		this.platformResponse = new PlatformResponse(response, compressMode,
				this.charset);

		this.paramData = new LData();
		this.datasets = new LMultiData();
		this.variableList = new VariableList();
		this.datasetList = new DatasetList();
	}

	public boolean getIsAutoSend() {
		return isAutoSend;
	}

	public void setIsAutoSend(boolean isAutoSend) {
		this.isAutoSend = isAutoSend;
	}	
	
	/**
	 * Setter for the charset.
	 * 
	 * @param charset
	 */
	public void setCharset(String charset) {
		this.charset = charset;
	}

	/**
	 * @param paramData
	 *            The paramData to set.
	 */
	public void setParamData(LData paramData) {
		this.paramData = paramData;
	}

	/**
	 * ParamData를 세팅합니다.
	 * @param key
	 * @param value
	 */
	public void setParam(Object key, Object value) {
		this.paramData.set(key, value);
	}
	
	/**
	 * ParamData에 문자열 값을 세팅합니다.
	 * 
	 * @param key
	 * @param value
	 */
	public void setParamString(Object key, String value) {
		this.paramData.setString(key, value);
	}
	
	/**
	 * Dataset을 응답 Message에 추가합니다.
	 * 
	 * @param key
	 * @param dataset
	 */
	public void setDataset(String key, LMultiData dataset) {
		// Datasets are only buffered here. They are converted when sendData runs.
		this.datasets.add(key, dataset);
	}	
	
	/**
	 * Dataset을 응답 Message에 추가합니다.
	 * 
	 * @param dataset
	 */
	public void setDataset(LMultiData dataset) {
		// An unnamed dataset is stored under Dataset0, so every unnamed dataset shares that key.
		if (dataset.getName() == null) {
			this.datasets.add("Dataset0", dataset);
		} else {
			this.datasets.add(dataset.getName(), dataset);
		}
	}
	
	/**
	 * datasets을 응답 Message에 추가합니다.
	 * 
	 * @param datasets
	 */
	public void appendDatasetTable(LMultiData datasets) {
		// Takes exactly size() keys from the key set, and the first dataset under each key.
		int count = 0;
		count = datasets.size();

		Iterator ir = datasets.keySet().iterator();

		for (int i = 0; i < count; i++) {
			String key = (String) ir.next();
			this.datasets.add(key, datasets.get(key, 0));
		}
	}

	
	public void sendData() throws IOException
    {
        // Buffered params and datasets reach the Miplatform lists only here, just before sending.
        LMiplatformResponseUtil.convertParamToVariableList(paramData, variableList);
        LMiplatformResponseUtil.convertMultiDataToDatasetList(datasets, datasetList);
        
    	this.platformResponse.sendData(variableList, datasetList);
    }
	
	/**
	 * Sends only an empty <root> element, with the charset in both the content type and the XML
	 * declaration. No buffered params or datasets are written.
	 */
	public void sendDataCsv() throws IOException {
		this.response.setContentType(new StringBuffer()
				.append("text/xml;charset=").append(charset).toString());

		ServletOutputStream os = this.response.getOutputStream();
		PrintWriter writer = null;

		if (charset == null) {
			writer = new PrintWriter(new OutputStreamWriter(os));
		} else {
			writer = new PrintWriter(new OutputStreamWriter(os, charset));
		}
		writer.println(new StringBuffer().append("<?xml version=\"1.0\" ").append("encoding=\"").append(charset).append("\"?>").toString());
		writer.println("<root>");
		writer.println("</root>");
		writer.flush();
	}	
	
	/**
	 * @return Returns the miplatformResponse.
	 */
	public boolean isMiplatformResponse() {
		return miplatformResponse;
	}

	/**
	 * @param miplatformResponse
	 *            The miplatformResponse to set.
	 */
	public void setMiplatformResponse(boolean miplatformResponse) {
		this.miplatformResponse = miplatformResponse;
	}

	/**
	 * Method getResponse.
	 * 
	 * @return HttpServletResponse
	 */
	public HttpServletResponse getResponse() {
		return this.response;
	}

	/**
	 * Method getPlatformResponse.
	 * 
	 * @return PlatformResponse
	 */
	public PlatformResponse getPlatformResponse() {
		return this.platformResponse;
	}
}
