/*
 * Checks the initialisation servlet. On success it empties the certificate table, writes a
 * self-signed CA certificate, its key files and a PKCS12 keystore to the paths in rutes, and then
 * redirects. When the table cannot be emptied it throws and leaves the keystore as it was.
 */
package peltaTro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.Connection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class InicialitzarTest extends Proves {

	@Test
	public void buidaLaTaulaICreaLaCAAutosignada() throws Exception {
		int serial = insereix("Pere", "Mas", "Soler", data(2027, 1, 1), data(2028, 1, 1));
		HttpServletResponse response = mock(HttpServletResponse.class);
		new Inicialitzar().doGet(peticio(), response);
		verify(response).sendRedirect("OpcionsAdm.jsp");
		// The row inserted before the call is gone, so the table was emptied.
		assertNull(valido(serial));

		X509Certificate ca = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new FileInputStream(rutes.getProperty("certiCA")));
		assertEquals("CN=Criptotal", ca.getSubjectX500Principal().getName());
		// Subject equal to issuer, together with a successful check against the certificate's own
		// public key, shows it is self-signed; verify throws if the signature does not match.
		assertEquals(ca.getSubjectX500Principal(), ca.getIssuerX500Principal());
		ca.verify(ca.getPublicKey());
		assertArrayEquals(Files.readAllBytes(Paths.get(rutes.getProperty("clauCApub"))), ca.getPublicKey().getEncoded());

		// el magatzem guarda el certificat i la clau privada de la CA sota l'àlies Criptotal
		KeyStore magatzem = KeyStore.getInstance("PKCS12", "BC");
		// The store opens with pswd2 and the private key is read with pswd1; the PKCS12 type comes
		// from the BouncyCastle provider that Proves.preparaCA registers.
		magatzem.load(new FileInputStream(rutes.getProperty("magatzem")), rutes.getProperty("pswd2").toCharArray());
		assertEquals(ca, magatzem.getCertificate("Criptotal"));
		Key clau = magatzem.getKey("Criptotal", rutes.getProperty("pswd1").toCharArray());
		assertArrayEquals(Files.readAllBytes(Paths.get(rutes.getProperty("clauCApriv"))), clau.getEncoded());
	}

	@Test
	public void siNoPotBuidarLaTaulaNoRegeneraLaCA() throws Exception {
		// Keeps the keystore bytes so the end of the test can show the CA was not regenerated.
		byte[] magatzemCA = Files.readAllBytes(Paths.get(rutes.getProperty("magatzem")));
		HttpServletResponse response = mock(HttpServletResponse.class);
		Connection con = AccesoBD.getConnection();
		// Renaming the table away makes any statement on certificados fail during the call.
		con.createStatement().execute("ALTER TABLE certificados RENAME TO certificados_apart");
		try {
			assertThrows(ServletException.class, () -> new Inicialitzar().doGet(peticio(), response));
		} finally {
			// Restoring the name in finally matters even when the assertion fails, because every
			// later test empties and refills this table.
			con.createStatement().execute("ALTER TABLE certificados_apart RENAME TO certificados");
			AccesoBD.closeConnection(con);
		}
		// No redirect and unchanged keystore bytes show the servlet stopped before producing a new
		// CA.
		verify(response, never()).sendRedirect(anyString());
		assertArrayEquals(magatzemCA, Files.readAllBytes(Paths.get(rutes.getProperty("magatzem"))));
	}
}
