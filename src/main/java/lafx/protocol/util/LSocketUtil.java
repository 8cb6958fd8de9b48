package lafx.protocol.util;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * <p>Title:LSocketUtil </p>
 * <p>Description: 소켓 처리 도구 </p>
 */
public class LSocketUtil {

	/**
	 * 대기 중인 ServerSocket에 들어오는 연결 하나를 받는다. 받은 뒤에는(또는 시간이 지나면)
	 * ServerSocket을 닫는다.
	 * @param ss 연결을 기다리는 ServerSocket
	 * @param seconds 기다릴 시간(초)
	 * @return 연결된 Socket
	 * @throws IOException 시간 안에 연결이 없거나 받기에 실패한 경우
	 */
	public static Socket DoSocketAccept(ServerSocket ss, int seconds) throws IOException {
		try {
			ss.setSoTimeout(seconds * 1000);
			return ss.accept();
		}
		finally {
			ss.close();
		}
	}
}
