package lafx.protocol.ftp;

/**
 * <p>Title:LReplyCode </p>
 * <p>Description: LFTPControl이 데이터 전송 명령의 응답을 확인할 때 쓰는 FTP 응답 코드 (RFC 959) </p>
 */
public class LReplyCode {
	/** 데이터 연결을 열고 전송을 시작한다는 예비 응답 */
	public static final String DTP_SUCCESS_CODE = "150";

	/** LIST 전송 완료, 데이터 연결 닫힘 */
	public static final String LIST_SUCCESS_CODE = "226";

	/** STOR 전송 완료, 데이터 연결 닫힘 */
	public static final String STOR_SUCCESS_CODE = "226";

	/** RETR 전송 완료, 데이터 연결 닫힘 */
	public static final String RETR_SUCCESS_CODE = "226";
}
