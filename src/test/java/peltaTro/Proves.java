package peltaTro;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Base de les proves: la CA inicialitzada un cop, la taula buida a cada prova,
 * i peticions i respostes simulades per cridar els servlets com ho fa el contenidor.
 */
public abstract class Proves {

	static Properties rutes;
	private static boolean caInicialitzada = false;

	@BeforeClass
	public static void preparaCA() throws Exception {
		rutes = new Properties();
		rutes.load(new FileInputStream("C:/TFC/rutas.properties"));
		// Registers BouncyCastle so the "BC" provider lookups work. Adding it again has no effect
		// once it is installed.
		Security.addProvider(new BouncyCastleProvider());
		if (!caInicialitzada) {
			// Inicialitzar also empties the certificados table.
			new Inicialitzar().doGet(peticio(), mock(HttpServletResponse.class));
			caInicialitzada = true;
		}
	}

	@Before
	public void buidaTaula() throws Exception {
		// Every test starts from an empty table. UsuariTest relies on the first certificate issued
		// afterwards getting serial 1.
		new ResetBD().resetBD();
	}

	/** Petició de l'administrador, que ja ha entrat la contrasenya. */
	static HttpServletRequest peticio(String... parametres) {
		HttpServletRequest request = mock(HttpServletRequest.class);
		HttpSession sessio = mock(HttpSession.class);
		// By default the session reports a logged-in administrator.
		when(sessio.getAttribute("administrador")).thenReturn(true);
		when(request.getSession()).thenReturn(sessio);
		// Parameters come in name/value pairs. An odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < parametres.length; i += 2)
			when(request.getParameter(parametres[i])).thenReturn(parametres[i + 1]);
		return request;
	}

	/** Resposta que guarda a bytes el que el servlet hi escriu. */
	static HttpServletResponse resposta(final ByteArrayOutputStream bytes) throws IOException {
		HttpServletResponse response = mock(HttpServletResponse.class);
		// Only write(int) is overridden. OutputStream's block writes fall back to it byte by byte,
		// so every byte lands in bytes.
		when(response.getOutputStream()).thenReturn(new ServletOutputStream() {
			public void write(int b) {
				bytes.write(b);
			}

			public boolean isReady() {
				return true;
			}

			public void setWriteListener(WriteListener listener) {
			}
		});
		return response;
	}

	static List<String> linies(ByteArrayOutputStream bytes) {
		// trim drops the final line break, so empty output gives an empty list rather than one
		// empty line. \R also splits on \r\n.
		String text = bytes.toString().trim();
		return text.isEmpty() ? Arrays.<String>asList() : Arrays.asList(text.split("\\R"));
	}

	static Date data(int any, int mes, int dia) {
		// mes is 1-based but GregorianCalendar months are 0-based: data(2027, 3, 1) is 1 March
		// 2027 at 00:00 local time.
		return new GregorianCalendar(any, mes - 1, dia).getTime();
	}

	/** Insereix una fila a certificados amb el codi de l'aplicació i en retorna el serial. */
	static int insereix(String nom, String cognom1, String cognom2, Date inici, Date fi) throws Exception {
		Connection con = AccesoBD.getConnection();
		// Inserts through the application's own code, so serials are numbered the way the servlets
		// number them.
		int serial = new InsertaCerti().insercioBD(con, new Cert(nom, cognom1, cognom2, inici, fi));
		AccesoBD.closeConnection(con);
		return serial;
	}

	/** Retorna la columna valido del certificat, o null si no hi és. */
	static Boolean valido(int serial) throws Exception {
		Connection con = AccesoBD.getConnection();
		ResultSet rs = con.createStatement().executeQuery("SELECT valido FROM certificados WHERE numero=" + serial);
		// null means no row has that serial.
		Boolean valid = rs.next() ? rs.getBoolean(1) : null;
		AccesoBD.closeConnection(con);
		return valid;
	}

	static X509Certificate certificatCA() throws Exception {
		KeyStore magatzem = KeyStore.getInstance("PKCS12", "BC");
		magatzem.load(new FileInputStream(rutes.getProperty("magatzem")), rutes.getProperty("pswd2").toCharArray());
		// The CA certificate is stored under the alias Criptotal.
		return (X509Certificate) magatzem.getCertificate("Criptotal");
	}
}
