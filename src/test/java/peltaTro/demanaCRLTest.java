/*
 * Checks that the servlet writes a CRL file signed by the CA that lists only revoked serial
 * numbers, and that building the CRL list throws SQLException while the database configuration
 * file is moved away.
 */
package peltaTro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import java.io.FileInputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.sql.SQLException;

import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class demanaCRLTest extends Proves {

	/**
	 * Runs the servlet's GET and checks the redirect, then parses the file at the rutaCRL path and
	 * verifies its signature with the CA public key, so a wrong signature throws and fails the
	 * calling test.
	 */
	private X509CRL demanaCRL() throws Exception {
		HttpServletResponse response = mock(HttpServletResponse.class);
		new demanaCRL().doGet(peticio(), response);
		verify(response).sendRedirect("DescargarCRL.jsp");
		X509CRL crl = (X509CRL) CertificateFactory.getInstance("X.509")
				.generateCRL(new FileInputStream(rutes.getProperty("rutaCRL")));
		crl.verify(certificatCA().getPublicKey());
		return crl;
	}

	@Test
	public void llistaElsRevocatsSignadaPerLaCA() throws Exception {
		int revocat = insereix("Pere", "Mas", "Soler", data(2027, 1, 1), data(2028, 1, 1));
		int valid = insereix("Anna", "Roca", "Vila", data(2027, 1, 1), data(2028, 1, 1));
		new RevocaCerti().revocarCert("Pere", "Mas", "Soler");
		X509CRL crl = demanaCRL();
		// The ids returned by insereix are used as the certificate serial numbers.
		assertNotNull(crl.getRevokedCertificate(BigInteger.valueOf(revocat)));
		assertNull(crl.getRevokedCertificate(BigInteger.valueOf(valid)));
	}

	@Test
	public void senseRevocatsLaCRLEsBuida() throws Exception {
		insereix("Anna", "Roca", "Vila", data(2027, 1, 1), data(2028, 1, 1));
		// For a CRL with no entries, getRevokedCertificates returns null, not an empty set.
		assertNull(demanaCRL().getRevokedCertificates());
	}

	@Test
	public void senseLaConfiguracioDeLaBDLaCRLDonaErrorDeBD() throws Exception {
		Path bd = Paths.get("C:/TFC/bd.properties"), apart = Paths.get("C:/TFC/bd.properties.apart");
		Files.move(bd, apart);
		try {
			assertThrows(SQLException.class, () -> new CRL().llistaCRL());
		} finally {
			// Moving the file back in finally keeps it in place for later tests even when the
			// assertion fails.
			Files.move(apart, bd);
		}
	}
}
