package peltaTro;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Security;
import java.security.SignatureException;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

public class Usuari2 extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Synchronized because every request reads the same request file and writes the same .tmp file
	 * beside it.
	 */
	protected synchronized void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		//Només l'administrador que ha entrat la contrasenya pot fer aquesta acció
		if (request.getSession().getAttribute("administrador") == null) {
			response.sendRedirect("Password.jsp");
			return;
		}
		String arxiu = "";
		String nom = "";
		String cognom1 = "";
		String cognom2 = "";
		Calendar cal = Calendar.getInstance();
		Date dataInici = cal.getTime();
		// The certificate is valid for one year from now.
		cal.add(Calendar.YEAR, 1);
		Date dataFi = cal.getTime();

		// Eliminem la primera i l'última línia de la petició
		String rutaPeticio = "C:/TFC/Peticion";
		File tempPet = new File(rutaPeticio + ".tmp");

		BufferedReader br = new BufferedReader(new FileReader(rutaPeticio));
		PrintWriter pw = new PrintWriter(new FileWriter(tempPet));

		// The header line is discarded. Each line is written only once the next one exists, so the
		// last line is never copied. Because lactual starts empty, the output begins with a blank
		// line. A file of header, A, B, footer yields a blank line, A, B.
		br.readLine();
		String lactual = "";
		String lprox = null;
		while ((lprox = br.readLine()) != null) {
			pw.println(lactual);
			pw.flush();
			lactual = lprox;
		}

		pw.close();
		br.close();

		// Llegim el contingut de la petició i el decodifiquem
		byte[] bufferPet = new byte[(int) tempPet.length()];
		FileInputStream in = new FileInputStream(rutaPeticio + ".tmp");
		in.read(bufferPet, 0, bufferPet.length);
		in.close();

		byte[] req = Base64.decode(bufferPet);

		// obtenim les dades del subject i la clau pública de la petició
		PKCS10CertificationRequest peticio = new PKCS10CertificationRequest(req);
		String nombre = peticio.getCertificationRequestInfo().getSubject().toString();
		// Everything after "CN=" is taken. If CN is not the last attribute, trailing text such as
		// ", O=..." joins the last field.
		int pos = nombre.indexOf("CN=") + 3;
		String usuari = nombre.substring(pos);
		// Needs at least three whitespace-separated words, or the indexing below throws. "CN=X Y
		// Z" gives nom X, cognom1 Y and cognom2 Z.
		String[] campos = usuari.split("\\s+");
		nom = campos[0];
		cognom1 = campos[1];
		cognom2 = campos[2];

		Cert cert = new Cert(nom, cognom1, cognom2, dataInici, dataFi);
		InsertaCerti ic = new InsertaCerti();
		try {
			// The BC provider must be registered before verify("BC") can find it.
			Security.addProvider(new BouncyCastleProvider());
			PublicKey clauPubUs = peticio.getPublicKey();
			// operació d'inserció del certificat (userCert) a la BD:
			// dataInici, dataFi, nombre i clau pública,
			// només si la petició està signada amb la clau privada d'aquesta clau pública
			if (peticio.verify("BC"))
				arxiu = ic.insertarCert(cert, clauPubUs);
			else
				System.out.println("ERROR: La signatura de la petició no és vàlida");
			
			
		} catch (ClassNotFoundException e) {
			System.out.println("ERROR: Classe inexistent");
			e.printStackTrace();
		} catch (SQLException e) {
			System.out.println("ERROR: Problemes amb la BD");
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			System.out.println("ERROR: Clau invàlida");
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			System.out.println("ERROR: Algorisme inexistent");
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			System.out.println("ERROR: El proveidor de seguretat no existeix");
			e.printStackTrace();
		} catch (SignatureException e) {
			System.out.println("ERROR: Signatura de la petició no vàlida");
			e.printStackTrace();
		}
		
		
		// Preparem la resposta per a descarregar el certificat
		response.setContentType("application/octet-stream");
		response.setHeader("Content-Disposition","attachment;filename=certificat");
		
		// Creamos fileIn y le cargamos con el fichero del certificado
		File file = new File(arxiu);
		FileInputStream fileIn = new FileInputStream(file);
		ServletOutputStream out = response.getOutputStream();
		// Hay que leerlo en bytes
		byte[] outputByte = new byte[4096];
		// copiar binario del inputstream al outputstream
		int llegits;
		// Copies in 4096-byte chunks, writing only the bytes actually read on each pass.
		while((llegits = fileIn.read(outputByte, 0, outputByte.length)) != -1)
		{
			out.write(outputByte, 0, llegits);
		}
		fileIn.close();
		
		out.flush();
		out.close();
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response, String archivo)
			throws ServletException, IOException {

		doGet(request, response);
	}
}
