package lafx.protocol.ftp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

import laf.core.log.LLogUtils;

import lafx.protocol.util.LSocketUtil;

/**
 * <p>Title:LFTPControl </p>
 * <p>Description: This class initiates the command transaction with the FTP Server. 
 * Actual command or commands are received from the user then send and receives the Server Reply </p>
 */

public class LFTPControl {
	LFTPService ftpService;
	LFTPServiceEntity serviceEntity;
	/**
	 * Reply text of the last operation. Connect and ls append to it; most other commands replace
	 * it entirely.
	 */
	String replyMessage;
	/**
	 * Passed to LSocketUtil.DoSocketAccept when waiting for the server to open an active-mode data
	 * connection.
	 */
	int acceptTimeout=3;

	/**
	 * Instantiates this Control Object. 
	 * @param ftpService a LFTPService object containing ftp socket.
	 */
	public LFTPControl(LFTPService ftpService) {
		this.replyMessage="";
		this.ftpService = ftpService;
		serviceEntity = ftpService.getServiceEntity();
	}

	/**
	 * Sets the accumulated reply message.
	 * @param str message
	 */
	public void setReplyMessage(String str) {
		replyMessage = str;
	}

	/**
	 * Returns the accumulated reply message of the executed FTP commands.
	 * @return message
	 */
	public String getReplyMessage() {
		return replyMessage;
	}

	/**
	 *FTP Server에 연결하고, 로그인을 한 후 해당 명령어들을 실행한다.
	 *@param cmds FTP Server에 접속 후 수행하고자 하는 소규모 명령어들
	 *@return 성공 시 true, 실패 시 false 반환
	 */
	public boolean ftpConnect(String[] cmds) {
		boolean bReady=false;
		int i = 0;
		int j = 0;

		// If the retry count is zero or negative, no attempt is made and the call returns false
		// with "---Connect failure---" appended.
		for (j = 0; j < serviceEntity.getRetryCount(); j++) {
			bReady = this.ftpService.socketConnect(serviceEntity.getServerIP(), serviceEntity.getFTP_Port());

			if (bReady == false) {
				this.replyMessage = this.replyMessage + "Cannot connect to Server( " + serviceEntity.getServerIP() +
					" :21) \n";
				this.replyMessage = this.replyMessage + "Retry after " + serviceEntity.getIntervalTime() +
					" minutes" + "( " + (j + 1) + "/" + serviceEntity.getRetryCount() + ")";
				if (j + 1 < serviceEntity.getRetryCount()) {
					try {
						Thread.sleep(serviceEntity.getIntervalTime() * 60000L);
					}
					catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						break;
					}
				}
			}
			else {
				this.replyMessage = this.replyMessage + "  Socket Connected( " +
					serviceEntity.getServerIP() + " :21 )\n" + ftpService.getReply() + "\n";

				// Once the socket connects, no further retries are made, whether or not login and
				// the commands succeed.
				if (this.ftpService.login()) {
					this.replyMessage = this.replyMessage + ftpService.getReply();

					for (i = 0; i < cmds.length; i++) {
						// Commands run in order. The first one whose reply is not positive closes
						// the connection and stops the rest.
						this.ftpService.ftpCommand(cmds[i]);

						bReady = ftpService.getRespond();
						this.replyMessage = this.replyMessage + this.ftpService.getReply() + "\n";

						if (bReady == false) {
							this.ftpService.close();
							break;
						}
					}
				}
				else {
					this.replyMessage = this.ftpService.getReply();
				}
				// True here only means the socket connected. Login or command failures show up
				// only in replyMessage.
				bReady = true;
				break;
			}
		}
		if (bReady == false) {
			this.replyMessage = this.replyMessage + "---Connect failure---\n";
		}
		return bReady;
	}

	/**
	 * Overload of ftpConnect(String[]) using the default initial commands.
	 * @return 성공 시 true, 실패 시 false 반환
	 */
	public boolean ftpConnect() {
		// Sets ASCII transfer type by default. upload and download send their own TYPE for each
		// file.
		String[] init = new String[] {
			"SYST","FEAT","PWD","TYPE A"};
		return ftpConnect(init);
	}

	/**
	 * Shows the files/directories from the server.
	 * @return 실행 성공 시 files/directories가 들어있는 Vector로 반환
	 */
	public Vector ls() {
		return ls("");
	}

	/**
	 * Shows the files/directories from the server.
	 * @return 실행 성공 시 files/directories가 들어있는 Vector로 반환, 서버 응답이 실패이면 null을 반환
	 */
	public Vector ls(String pathname) {
		Socket s = null;
		String line = "";
		BufferedReader in = null;
		String command;

		// An empty path sends a bare LIST, which lists the current directory. A null path throws
		// here.
		if (pathname.equals("")) {
			command = "LIST";
		}
		else {
			command = "LIST " + pathname;
		}

		Vector fileList = new Vector();

		try {
			s = DTPConnect(new String[] {
				command});

			if (s != null) {
				in = new BufferedReader(new InputStreamReader(s.getInputStream()));
				// Reads lines until the server closes the data connection. The completion reply is
				// read only after that.
				while ( (line = in.readLine()) != null) {
					fileList.add(line);
				}

				// The result is null when the final control reply is not the LIST success code. It
				// stays empty when no data socket could be opened or an exception occurred.
				if (ftpService.getRespond() &&
					ftpService.expectCode(ftpService.getReply(), LReplyCode.LIST_SUCCESS_CODE)) {
				}
				else {
					fileList = null;
				}
				this.replyMessage = this.replyMessage + "NLST \n" + ftpService.getReply() + "\n";
			}
		}
		catch (Exception e) {
			System.err.println(LLogUtils.toDefaultLogForm(getClass().getName(),
				"ls(String pathname)", "Exception LFTPControl.ls() :: " + e));
		}
		finally {
			if (s != null) {
				try {
					s.close();
				}
				catch (IOException ex) {
					System.err.println(LLogUtils.toDefaultLogForm(getClass().getName(),
						"ls(String pathname)", "Socket closing error : " + ex));
				}
			}
			if (in != null) {
				try {
					in.close();
				}
				catch (IOException ex) {
					System.err.println(LLogUtils.toDefaultLogForm(getClass().getName(),
						"ls(String pathname)", "BufferedReader closing error : " + ex));
				}
			}
		}
		return fileList;
	}

	/**
	 * Checks whether the file exists on the Server.
	 * @param path String type, path of the file to be searched
	 * @return 파일이 존재하면 true, 없으면 false 반환
	 */
	public boolean existFile(String path) {
		boolean bRet = true;
		Vector list = ls(path);
		String type;

		// An empty listing, or a refused LIST (null), counts as "does not exist".
		if (list != null && list.size() > 0) {
			type = ( (String) list.get(0)).substring(0, 1);

			if (list.size() == 1) {
				// Looks at the first character of a single listing line: d for a directory, - for
				// a file, l for a link. Any other single line counts as missing. Two or more lines
				// count as existing.
				if (type.equals("d") || type.equals("-") || type.equals("l")) {
					this.replyMessage = this.replyMessage + "  exist [ " + path + " ] \n";
				}
				else {
					this.replyMessage = this.replyMessage + "  Error [ " + path +
						" ] doesnot exist\n";
					bRet = false;
				}
			}
			else {
				this.replyMessage = this.replyMessage + "  exist [ " + path + " ] \n";
			}
		}
		else {
			this.replyMessage = this.replyMessage + "  Error [ " + path + " ] doesnot exist\n";
			bRet = false;
		}
		return bRet;
	}

	/**
	 * Sends the files from local host to the Server.
	 * @param files 파라미터로 받은 문자열은 업로드 할 파일의 로컬 경로.
	 * @param after_files_name 파라미터로 받은 문자열은 서버에 업로드할 파일의 이름
	 * @return 전송 성공 시 true, 실패 시 false 반환
	 */
	public boolean upload(String[] files, String[] after_files_name) {
		boolean result = false;
		String replyLog = "";
		int i = 0;
		String fileType = "";
		Socket dataSocket = null;
		BufferedOutputStream out = null;
		RandomAccessFile raf = null;

		try {
			// after_files_name must have at least as many entries as files. Missing or unreadable
			// local files are only printed and skipped.
			for (i = 0; i < files.length; i++) {
				File file = new File(files[i]);

				if (!file.exists()) {
					System.out.println(files[i] + " does not exist.");
				}
				else if (!file.canRead()) {
					System.out.println(files[i] + " cannot be read.");
				}
				else {
					// The type is chosen per file from its extension, so TYPE is sent before every
					// STOR.
					fileType = getFileType(files[i]);
					if (ftpService.ftpCommand("TYPE " + fileType)) {
						if (ftpService.getRespond() &&
							ftpService.expectCode(ftpService.getReply(), "200")) {
							replyLog = "TYPE " + fileType + "\n" + replyLog +
								ftpService.getReply() + "\n";

							// DTPConnect opens the data channel and sends STOR. It returns only
							// after the server's preliminary reply.
							dataSocket = DTPConnect(new String[] {
								"STOR " + after_files_name[i]});

							out = new BufferedOutputStream(dataSocket.getOutputStream());
							raf = new RandomAccessFile(files[i], "r");
							ftpService.writeData(out, raf);

							// The data socket is closed before reading the reply, because the
							// server sends the STOR completion reply only after the data stream
							// ends.
							dataSocket.close();
							out.close();
							raf.close();
							// Nulled so the finally block does not close these a second time.
							dataSocket = null;
							out = null;
							raf = null;

							if (ftpService.getRespond() &&
								ftpService.expectCode(ftpService.getReply(), LReplyCode.STOR_SUCCESS_CODE)) {
								this.replyMessage = replyLog + this.replyMessage + "STOR " +
									after_files_name[i] + "\n" + ftpService.getReply() + "\n";
								this.replyMessage = this.replyMessage + "  Upload Complete [ " +
									files[i] + " => " + after_files_name[i] + " ]\n\n";
								replyLog = this.replyMessage;
								// Never reset by a later failed file, so true means at least one
								// file uploaded (unless an exception occurred).
								result = true;
							}
							else {
								this.replyMessage = "Erron to upload [ " + files[i] + " ]\n";
							}
						}
						else {
							this.replyMessage = "Erron to upload [ " + files[i] + " ]\n";
						}
					}
				}
			}
		}
		catch (Exception e) {
			result = false;
			System.err.println(LLogUtils.toDefaultLogForm(getClass().getName(),
				"upload(String[] files, String[] after_files_name)",
				"Exception LFTPControl.upload() :: " + e));
			this.replyMessage = "Error to upload " + " - " + e.getMessage() + "\n";
		}
		finally {
			if (dataSocket != null) {
				try {
					dataSocket.close();
				}
				catch (Exception ex) {
					System.err.println(LLogUtils.toDefaultLogForm(getClass().getName(),
						"upload(String[] files, String[] after_files_name)",
						"Socket closing error :: " + ex));
				}
			}
			if (out != null) {
				try {
					out.close();
				}
				catch (Exception ex) {
					System.err.println(LLogUtils.toDefaultLogForm(getClass().getName(),
						"upload(String[] files, String[] after_files_name)",
						"BufferedOutputStream closing error :: " + ex));
				}
			}
			if (raf != null) {
				try {
					raf.close();
				}
				catch (Exception ex) {
					System.err.println(LLogUtils.toDefaultLogForm(getClass().getName(),
						"upload(String[] files, String[] after_files_name)",
						"RandomAccessFile closing error :: " + ex));
				}
			}
		}
		return result;
	}

	/**
	 * Overload of upload(String[] files, String[] after_files_name). 
	 * @param files the array element can have the "path/filename".
	 * @return 전송 성공 시 true, 실패 시 false 반환
	 */
	public boolean upload(String[] files) {
		return upload(files, files);
	}

	/**
	 * Overload of upload(String[] files, String[] after_files_name). 
	 * @return 전송 성공 시 true, 실패 시 false 반환
	 */
	public boolean upload(String file) {
		return upload(new String[] {
			file}, new String[] {
			file});
	}

	/**
	 * Overload of upload(String[] files, String[] after_files_name). 
	 * @return 전송 성공 시 true, 실패 시 false 반환
	 */
	public boolean upload(String file, String after_file_name) {
		return upload(new String[] {
			file}, new String[] {
			after_file_name});
	}

	/**
	 * Gets the files from the Server to the local host.
	 * @return 전송 성공 시 true, 실패 시 false 반환
	 */
	public boolean download(String[] files) {
		return download(files, files);
	}

	/**
	 * Overload of download(String[] files, String[] after_files_name). 
	 * @return 전송 성공 시 true, 실패 시 false 반환
	 */
	public boolean download(String file) {
		return download(new String[] {
			file}, new String[] {
			file});
	}

	/**
	 * Overload of download(String[] files, String[] after_files_name). 
	 * @return 전송 성공 시 true, 실패 시 false 반환
	 */
	public boolean download(String file, String after_file_name) {
		return download(new String[] {
			file}, new String[] {
			after_file_name});
	}

	/**
	 * Gets the files from the Server to the local host.
	 * @param files the array element can have the "path/filename".
	 * @param after_files_name the local names of the downloaded files
	 * @return 전송 성공 시 true, 실패 시 false 반환
	 */
	public boolean download(String[] files, String[] after_files_name) {
		boolean result = false;
		Socket dataSocket = null;
		String replyLog = "";
		int i = 0;
		String fileType = "";
		BufferedInputStream in = null;
		RandomAccessFile raf = null;

		try {
			for (i = 0; i < files.length; i++) {
				// The type is chosen per file from its extension, so TYPE is sent before every
				// RETR.
				fileType = getFileType(files[i]);

				if (ftpService.ftpCommand("TYPE " + fileType)) {
					if (ftpService.getRespond() &&
						ftpService.expectCode(ftpService.getReply(), "200")) {
						replyLog = "TYPE " + fileType + "\n" + replyLog + ftpService.getReply() + "\n";

						dataSocket = DTPConnect(new String[] {
							"RETR " + files[i]});

						in = new BufferedInputStream(dataSocket.getInputStream());
						// Opened in "rw" mode, so the local file is created if it is absent.
						raf = new RandomAccessFile(after_files_name[i], "rw");
						ftpService.readData(in, raf);

						// Closing the data side first lets the control reply for RETR be read
						// next.
						dataSocket.close();
						in.close();
						raf.close();

						dataSocket = null;
						in = null;
						raf = null;
						if (ftpService.getRespond() &&
							ftpService.expectCode(ftpService.getReply(), LReplyCode.RETR_SUCCESS_CODE)) {
							this.replyMessage = replyLog + this.replyMessage + "RETR " + files[i] + "\n" +
								ftpService.getReply() + "\n";
							this.replyMessage = this.replyMessage + "  Download Complete [ " +
								files[i] + " => " + after_files_name[i] + " ]\n\n";

							replyLog = this.replyMessage;
							// Never reset by a later failed file, so true means at least one file
							// downloaded (unless an exception occurred).
							result = true;
						}
						else {
							this.replyMessage = "Erron to download [ " + files[i] + " ]\n";
						}
					}
					else {
						this.replyMessage = "Erron to download [ " + files[i] + " ]\n";
					}
				}
			}
		}
		catch (Exception e) {
			result = false;
			System.err.println(LLogUtils.toDefaultLogForm(getClass().getName(),
				"download(String[] files, String[] after_files_name)",
				"Exception LFTPControl.download() :: " + e));
			this.replyMessage = "Error to download" + " - " + e.getMessage() + "\n";
		}
		finally {
			if (dataSocket != null) {
				try {
					dataSocket.close();
				}
				catch (Exception ex) {
					System.err.println(LLogUtils.toDefaultLogForm(getClass().getName(),
						"download(String[] files, String[] after_files_name)",
						"Socket closing error :: " + ex));
				}
			}
			if (in != null) {
				try {
					in.close();
				}
				catch (Exception ex) {
					System.err.println(LLogUtils.toDefaultLogForm(getClass().getName(),
						"download(String[] files, String[] after_files_name)",
						"BufferedInputStream closing error :: " + ex));
				}
			}
			if (raf != null) {
				try {
					raf.close();
				}
				catch (Exception ex) {
					System.err.println(LLogUtils.toDefaultLogForm(getClass().getName(),
						"download(String[] files, String[] after_files_name)",
						"RandomAccessFile closing error :: " + ex));
				}
			}
		}
		return result;
	}

	/**
	 * Renames the files/directories.
	 * @param name current name
	 * @param newName new name
	 * @return 성공 시 true, 실패 시 false 반환
	 */
	public boolean rename(String name, String newName) {
		boolean result = false;

		// RNTO is valid only right after RNFR was accepted with 350.
		if (ftpService.ftpCommand("RNFR " + name) && ftpService.getRespond() &&
			ftpService.expectCode(ftpService.getReply(), "350")) {
			this.replyMessage = "RNFR " + name + "\n" + ftpService.getReply() + "\n";

			if (ftpService.ftpCommand("RNTO " + newName) && ftpService.getRespond() &&
				ftpService.expectCode(ftpService.getReply(), "250")) {
				this.replyMessage = this.replyMessage + "RNTO " + newName + "\n" +
					ftpService.getReply() + "\n";
				this.replyMessage = this.replyMessage + "  Rename Success [ " + name + " => " +
					newName + " ]\n";
				result = true;
			}
			else {
				this.replyMessage = this.replyMessage + "  Error in RNTO command\n";
			}
		}
		else {
			this.replyMessage = "  Error to rename [ " + name + " => " + newName + " ]\n";
		}
		return result;
	}

	/**
	 * removes the files from the Server.
	 * @param name 삭제하고자하는 파일의 path/filename
	 * @return 삭제 성공 시 true, 실패 시 false 반환
	 */
	public boolean dele(String name) {
		boolean result = false;

		if (ftpService.ftpCommand("DELE " + name) && ftpService.getRespond() &&
			ftpService.expectCode(ftpService.getReply(), "250")) {
			this.replyMessage = ftpService.getReply() + "\n" + "  [ " + name +
				" ] is deleted successfully";
			result = true;
		}
		else {
			this.replyMessage = "  Error to delete [ " + name + " ]\n";
		}
		return result;
	}

	/**
	 * Changes the current directory.
	 * @return 성공 시 true, 실패 시 false 반환
	 */
	public boolean cd(String path) {
		boolean bRet = false;

		if (ftpService.executeFtpCommand("CWD " + path, "250")) {
			bRet = true;
			this.replyMessage = ftpService.getReply() + "\n" + "  [ CWD " + path +
				" ] is excuted successfully\n";
		}
		else {
			this.replyMessage = "  Error to execute [ " + path + " ]\n";
		}
		return bRet;
	}

	/**
	 * Shows the current driectory that user uses. Normally the user's home directory.
	 * @return 실행 성공 시 디렉토리, 실패 시 null을 반환
	 */
	public String pwd() {
		String ret = null;
		StringTokenizer st = null;
		Vector tokens = null;

		// Expects a reply such as 257 "/home/u" is current. Splitting on the quotes gives tokens
		// 257, /home/u, is current, so index 1 is the directory, spaces included.
		if (ftpService.executeFtpCommand("PWD", "257")) {
			this.replyMessage = ftpService.getReply() + "\n" +
				"  [ PWD ] is excuted successfully\n";

			st = new StringTokenizer(ftpService.getReply(), "\"");
			tokens = new Vector();
			while (st.hasMoreTokens()) {
				tokens.add(st.nextToken());
			}

			ret = (String) tokens.get(1);
		}
		else {
			this.replyMessage = "  Error to execute [ " + "PWD" + " ]\n";
		}
		return ret;
	}

	/**
	 * Makes a new directory in the parameter from to the Server.
	 * @return 성공 시 true, 실패 시 false 반환
	 */
	public boolean mkd(String path) {
		boolean bRet = false;

		if (ftpService.executeFtpCommand("MKD " + path, "257")) {
			bRet = true;
			this.replyMessage = ftpService.getReply() + "\n" + "  [ MKD " + path +
				" ] is excuted successfully\n";
		}
		else {
			this.replyMessage = "  Error to execute [ " + path + " ]\n";
		}
		return bRet;
	}

	/**
	 * Executes an arbitrary FTP command.
	 * @return 성공 시 true, 실패 시 false 반환
	 */
	public boolean executeCommand(String cmd) {
		boolean bRet = false;

		if (ftpService.executeFtpCommand(cmd)) {
			bRet = true;
		}
		// Replaced with the last reply whatever the outcome.
		this.replyMessage = ftpService.getReply() + "\n";

		return bRet;
	}

	/**
	 * Terminates the connection.
	 * @return 성공 시 true, 실패 시 false 반환
	 */
	public boolean quit() {
		boolean bRet = false;

		if (ftpService.close()) {
			bRet = true;
			this.replyMessage = ftpService.getReply() + "\n" + "  [ QUIT ] is excuted successfully\n";
		}
		else {
			this.replyMessage = "  Error to execute [ QUIT ]\n";
		}
		return bRet;
	}

	/**
	 * Returns "A" (ASCII) or "I" (image). The extension starts at the first dot and keeps the dot.
	 * For example, "a.tar.gz" gives ".tar.gz", so getAsciiFile entries must include the leading
	 * dot to match. A name without a dot is always "I".
	 */
	public String getFileType(String fileName) {
		String type = "I";
		String extension;

		int index = fileName.indexOf(".");

		if (index == -1) {
			return type;
		}
		else {
			extension = fileName.substring(index, fileName.length());
		}

		Vector textFile = serviceEntity.getAsciiFile();
		for (int i = 0; i < textFile.size(); i++) {
			if (extension.equalsIgnoreCase( (String) textFile.get(i))) {
				type = "A";
				break;
			}
		}

		return type;
	}

	/**
	 * Opens the data channel for the current mode and then sends the commands. It returns the
	 * connected data socket, or null on an unknown mode, a failed socket setup or a
	 * non-preliminary reply.
	 */
	public Socket DTPConnect(String[] commands) {
		Socket retSocket = null;
		ServerSocket aSocket = null;

		try {
			boolean bRet = true;

			// The mode is compared ignoring case. Passive mode gets a connected socket before the
			// command is sent.
			if (serviceEntity.getMode().equalsIgnoreCase("passive")) {
				retSocket = ftpService.getPasvSocket();
				if (retSocket == null) {
					bRet = false;
				}
			}
			else if (serviceEntity.getMode().equalsIgnoreCase("active")) {
				// Active mode listens first. The server connects to this socket only after it
				// accepts the transfer command.
				aSocket = ftpService.getActiveSocket();
				if (aSocket == null) {
					bRet = false;
				}
			}
			else {
				bRet = false;
				this.replyMessage = "wrong mode!!!";
			}

			if (bRet) {
				this.replyMessage = ftpService.getReply() + "\n";

				for (int i = 0; i < commands.length; i++) {
					if (ftpService.ftpCommand(commands[i]) && ftpService.getRespond() &&
						ftpService.expectCode(ftpService.getReply(), LReplyCode.DTP_SUCCESS_CODE)) {
						this.replyMessage = this.replyMessage + ftpService.getReply() + "\n";
						if (aSocket != null) {
							// The accept comes after the positive preliminary reply, because the
							// server connects only after receiving the command.
							retSocket = LSocketUtil.DoSocketAccept(aSocket,acceptTimeout);
						}
					}
					else {
						if (retSocket != null) {
							retSocket.close();
						}
						if (aSocket != null) {
							aSocket.close();
						}
						retSocket = null;
						aSocket = null;
						// A refused transfer command closes the whole control connection, not just
						// the data channel.
						ftpService.close();
						this.replyMessage = "Error in Data Connection!!";
					}
				}
			}
		}
		catch (Exception e) {
			// Exceptions are only logged. Whatever socket was obtained before the exception is
			// still returned.
			System.err.println(LLogUtils.toDefaultLogForm(getClass().getName(),
				"DTPConnect(String[] commands)",
				"Exception in LFTPControl.DTPConnect() :: " + e));
		}
		return retSocket;
	}

}
