package lafx.protocol.ftp;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * LFTPControl against Apache FtpServer on 127.0.0.1.
 */
public class LFTPControlTest {
	/**
	 * The folder is made once per class, so files written into home by one test stay there for
	 * later tests.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static FtpServer server;
	static int port;
	static File home;
	static File local;
	LFTPControl control;

	@BeforeClass
	public static void startServer() throws Exception {
		home = tmp.newFolder("home");
		local = tmp.newFolder("local");
		// Binding port 0 makes the system pick a free port. The socket is closed straight away so
		// the FTP listener can bind that number.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		lf.setPort(port);
		sf.addListener("default", lf.createListener());
		PropertiesUserManagerFactory umf = new PropertiesUserManagerFactory();
		// The user manager keeps its users in this temporary properties file, and um.save writes
		// the user into it.
		umf.setFile(tmp.newFile("users.properties"));
		UserManager um = umf.createUserManager();
		BaseUser u = new BaseUser();
		u.setName("laf");
		u.setPassword("secret");
		u.setHomeDirectory(home.getAbsolutePath());
		// WritePermission lets this user upload, make directories, rename and delete, which the
		// tests below require to succeed.
		u.setAuthorities(Arrays.<Authority>asList(new WritePermission()));
		um.save(u);
		sf.setUserManager(um);
		// LIST of "vanished.txt" gets a preliminary reply, an empty listing and then an error.
		HashMap<String, Ftplet> ftplets = new HashMap<String, Ftplet>();
		// beforeCommand runs before every command, and only commands whose argument is exactly
		// vanished.txt are taken over here.
		ftplets.put("vanished", new DefaultFtplet() {
			public FtpletResult beforeCommand(FtpSession session, FtpRequest request) {
				if (!"vanished.txt".equals(request.getArgument())) {
					return FtpletResult.DEFAULT;
				}
				try {
					// Opening and at once closing the data connection gives the client an empty
					// transfer between the 150 reply and the 450 reply.
					session.write(new DefaultFtpReply(150, "Opening"));
					session.getDataConnection().openConnection();
					session.getDataConnection().closeDataConnection();
					session.write(new DefaultFtpReply(450, "Gone"));
				}
				catch (Exception e) {
					// beforeCommand here declares no checked exceptions, so failures of the
					// session calls are wrapped.
					throw new IllegalStateException(e);
				}
				// SKIP keeps the server from running the command itself after the replies written
				// above.
				return FtpletResult.SKIP;
			}
		});
		sf.setFtplets(ftplets);
		server = sf.createServer();
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@After
	public void quitControl() {
		// Tests that leave the session already closed set control to null so quit is not called
		// again.
		if (control != null) {
			control.quit();
		}
	}

	/**
	 * Each call replaces the control field. A second call in the same test, as in lsAndExistFile,
	 * starts a fresh session, and only the newest one is quit afterwards.
	 */
	LFTPControl connect(String password, String mode) {
		control = new LFTPControl(new LFTPService(new LFTPServiceEntity("127.0.0.1", port, "laf", password,
			1, 0, mode, new Vector(Arrays.asList(".txt")))));
		// ftpConnect returns true even with a wrong password, as wrongPasswordLeavesTheLoginReply
		// shows, so this check only covers reaching the server.
		assertTrue(control.ftpConnect());
		return control;
	}

	File localFile(String name, byte[] data) throws Exception {
		File f = new File(local, name);
		Files.write(f.toPath(), data);
		return f;
	}

	byte[] read(File f) throws Exception {
		return Files.readAllBytes(f.toPath());
	}

	@Test
	public void connectLogsInAndRunsInitialCommands() {
		connect("secret", "passive");
		String reply = control.getReplyMessage();
		// The reply message collects every reply of the connection: the 220 greeting, the 230
		// login, a reply ending in "211 End", and a 257 that must come after the login.
		assertTrue(reply, reply.contains("\n220 ") && reply.contains("230 ") && reply.contains("\n211 End"));
		assertTrue(reply, reply.indexOf("257 ") > reply.indexOf("230 "));
	}

	@Test
	public void wrongPasswordLeavesTheLoginReply() {
		connect("wrong", "passive");
		assertTrue(control.getReplyMessage(), control.getReplyMessage().startsWith("530"));
	}

	@Test
	public void failingInitialCommandClosesTheConnection() {
		control = new LFTPControl(new LFTPService(new LFTPServiceEntity("127.0.0.1", port, "laf", "secret",
			1, 0, "passive", new Vector())));
		// The explicit command list replaces the initial commands. The failing CWD stops the list,
		// so PWD never runs and no 257 appears. The connection is closed, so quit returns false
		// and control is cleared.
		assertTrue(control.ftpConnect(new String[] {"CWD nodir", "PWD"}));
		assertTrue(control.getReplyMessage().contains("550"));
		assertFalse(control.getReplyMessage().contains("257"));
		assertFalse(control.quit());
		control = null;
	}

	@Test
	public void lsAndExistFile() throws Exception {
		// The file is written straight into the server's home folder before connecting, so the
		// listing must show it.
		Files.write(new File(home, "listed.txt").toPath(), "x".getBytes());
		connect("secret", "passive");
		Vector list = control.ls();
		assertTrue(list.toString(), list.toString().contains("listed.txt"));
		assertTrue(control.existFile("listed.txt"));
		assertFalse(control.existFile("absent.txt"));
		connect("secret", "passive");
		// The ftplet answers 450 after an empty listing, and ls then returns null rather than an
		// empty vector.
		assertNull(control.ls("vanished.txt"));
		assertFalse(control.existFile("vanished.txt"));
	}

	void roundTrip(String mode) throws Exception {
		connect("secret", mode);
		byte[] text = "first line\nsecond line\n".getBytes();
		// Every byte value from 0 to 255 appears, carriage return and line feed among them; i from
		// 256 to 299 wraps to 0 to 43. Any line-ending conversion in transit would therefore break
		// the array comparison.
		byte[] bin = new byte[300];
		for (int i = 0; i < bin.length; i++) {
			bin[i] = (byte) i;
		}
		File t = localFile(mode + ".txt", text);
		File b = localFile(mode + ".bin", bin);
		assertTrue(control.upload(t.getPath(), mode + "-up.txt"));
		assertTrue(control.upload(b.getPath(), mode + "-up.bin"));
		// Only the binary upload is compared on the server side. The text file is checked after
		// the download comes back.
		assertArrayEquals(bin, read(new File(home, mode + "-up.bin")));
		File td = new File(local, mode + "-down.txt");
		File bd = new File(local, mode + "-down.bin");
		assertTrue(control.download(mode + "-up.txt", td.getPath()));
		assertTrue(control.download(mode + "-up.bin", bd.getPath()));
		assertArrayEquals(text, read(td));
		assertArrayEquals(bin, read(bd));
	}

	@Test
	public void uploadAndDownloadPassive() throws Exception {
		roundTrip("passive");
	}

	@Test
	public void uploadAndDownloadActive() throws Exception {
		roundTrip("active");
	}

	@Test
	public void severalFilesWithNewNames() throws Exception {
		connect("secret", "passive");
		File a = localFile("a.bin", new byte[] {1, 2, 3});
		File b = localFile("b.txt", "bee\n".getBytes());
		// Local and remote names are paired by index.
		assertTrue(control.upload(new String[] {a.getPath(), b.getPath()}, new String[] {"a2.bin", "b2.txt"}));
		assertArrayEquals(new byte[] {1, 2, 3}, read(new File(home, "a2.bin")));
		File a3 = new File(local, "a3.bin");
		File b3 = new File(local, "b3.txt");
		assertTrue(control.download(new String[] {"a2.bin", "b2.txt"}, new String[] {a3.getPath(), b3.getPath()}));
		assertArrayEquals(new byte[] {1, 2, 3}, read(a3));
		assertEquals("bee\n", new String(read(b3)));
	}

	@Test
	public void downloadOfMissingFileFails() {
		connect("secret", "passive");
		File target = new File(local, "missing.bin");
		assertFalse(control.download("missing.bin", target.getPath()));
		// The message comes from LFTPControl itself, not from a server reply. No local file may be
		// left behind.
		assertTrue(control.getReplyMessage(), control.getReplyMessage().startsWith("Error to download"));
		assertFalse(target.exists());
	}

	@Test
	public void renameDeleMkdCdPwdAndCommand() throws Exception {
		Files.write(new File(home, "old.bin").toPath(), "o".getBytes());
		connect("secret", "passive");
		assertTrue(control.mkd("sub"));
		assertTrue(control.cd("sub"));
		// pwd returns the bare path, without the quotes of the 257 reply.
		assertEquals("/sub", control.pwd());
		// A directory name containing a space must work for both mkd and cd.
		assertTrue(control.mkd("my dir"));
		assertTrue(control.cd("my dir"));
		assertEquals("/sub/my dir", control.pwd());
		assertFalse(control.cd("nodir"));
		assertTrue(control.cd("/"));
		assertTrue(control.rename("old.bin", "sub/new.bin"));
		assertTrue(new File(home, "sub/new.bin").exists());
		// old.bin has already moved into sub, so a second rename fails. For the same reason the
		// second dele below fails.
		assertFalse(control.rename("old.bin", "other.bin"));
		assertTrue(control.dele("sub/new.bin"));
		assertFalse(new File(home, "sub/new.bin").exists());
		assertFalse(control.dele("sub/new.bin"));
		// executeCommand returns true on the 200 reply to NOOP and false on the 550 reply to RMD
		// of a missing directory.
		assertTrue(control.executeCommand("NOOP"));
		assertTrue(control.getReplyMessage().startsWith("200"));
		assertFalse(control.executeCommand("RMD nodir"));
		assertTrue(control.getReplyMessage().startsWith("550"));
	}

	@Test
	public void quitEndsTheSession() {
		connect("secret", "passive");
		assertTrue(control.quit());
		assertTrue(control.getReplyMessage().startsWith("221"));
		// After quit the session is gone, so any further command fails.
		assertFalse(control.executeCommand("NOOP"));
		control = null;
	}
}
