package peltaTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.security.auth.x500.X500Principal;
import javax.servlet.http.HttpServletResponse;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.openssl.PEMWriter;
import org.junit.Test;

public class Usuari2Test extends Proves {

	@Test
	public void emetElCertificatDeLaPeticio() throws Exception {
		KeyPairGenerator generador = KeyPairGenerator.getInstance("RSA", "BC");
		generador.initialize(1024);
		KeyPair claus = generador.generateKeyPair();
		PKCS10CertificationRequest req = new PKCS10CertificationRequest("SHA256withRSA",
				new X500Principal("CN=Anna Roca Vila"), claus.getPublic(), null, claus.getPrivate(), "BC");
		PEMWriter pem = new PEMWriter(new FileWriter("C:/TFC/Peticion"));
		pem.writeObject(req);
		pem.close();

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		HttpServletResponse response = resposta(bytes);
		new Usuari2().doGet(peticio(), response);
		verify(response).setHeader("Content-Disposition", "attachment;filename=certificat");

		KeyStore p12 = KeyStore.getInstance("PKCS12", "BC");
		p12.load(new ByteArrayInputStream(bytes.toByteArray()), rutes.getProperty("pswd2").toCharArray());
		X509Certificate cert = (X509Certificate) p12.getCertificate("Usuari1");
		assertEquals("CN=Anna Roca Vila", cert.getSubjectX500Principal().getName());
		assertEquals("CN=Criptotal", cert.getIssuerX500Principal().getName());
		assertEquals(claus.getPublic(), cert.getPublicKey());
		cert.verify(certificatCA().getPublicKey());

		Connection con = AccesoBD.getConnection();
		ResultSet rs = con.createStatement().executeQuery("SELECT * FROM certificados");
		assertTrue(rs.next());
		assertEquals(cert.getSerialNumber().intValue(), rs.getInt("numero"));
		assertEquals("Anna Roca Vila", rs.getString("nom") + " " + rs.getString("cognom1") + " " + rs.getString("cognom2"));
		assertTrue(rs.getBoolean("valido"));
		AccesoBD.closeConnection(con);
	}
}
