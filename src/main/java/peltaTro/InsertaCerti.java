package peltaTro;

import java.io.IOException;
import java.security.PublicKey;
import java.security.Security;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Classe que realitza totes les inserció dels certificats a la base de dades.
 *
 */

public class InsertaCerti {
	//Aquests son els 2 errors que poden saltar al inserir al BD
	private static final String PK_ERROR = "23505";
	/**
	 * These are PostgreSQL SQLSTATE codes: 23505 is unique_violation and 23503 is
	 * foreign_key_violation.
	 */
	private static final String FK_ERROR = "23503";
	
	/**
	 * Funció que insereix les dades pertinents a la base de dades.
	 * @param con Connexió amb la base de dades
	 * @param cert Certificat amb totes les seves dades
	 * @return Serial del nou certificat (nombre de certificats a la BD més un)
	 * @throws SQLException
	 */
	public int insercioBD (Connection con, Cert cert)throws SQLException{
		// The new serial is the row count plus one; for example, 4 rows give 5. Serials stay
		// unique only while rows are never deleted and inserts never overlap.
		String sql1 = "SELECT COUNT(*)AS nombre FROM certificados";
		String sql2 = "INSERT INTO certificados(numero,nom,cognom1,cognom2,dataInici,dataFi,valido) VALUES (?,?,?,?,?,?,?);";
		//Comanda per comptar el numero de certificats i saber quin serà el serial del nou certificat
		PreparedStatement pst = con.prepareStatement(sql1);
		ResultSet rs = pst.executeQuery();
		//Agafo el numero de certificats
		rs.next();
		int nombre = rs.getInt(1);
		nombre += 1;
		//Faig el prepared statement
		pst = con.prepareStatement(sql2);
		pst.clearParameters();
		//Relleno les dades per a fer l'insert
		pst.setInt(1, nombre);
		pst.setString(2, cert.getNom());
		pst.setString(3, cert.getCognom1());
		pst.setString(4, cert.getCognom2());
		// setDate needs java.sql.Date, which is built from the same millisecond value.
		pst.setDate(5, new Date(cert.getDataInici().getTime()));
		pst.setDate(6, new Date(cert.getDataFi().getTime()));
		// Rows stored with valid=false are the ones CRL lists as revoked.
		pst.setBoolean(7, cert.getValid());
		//Faig l'insert
		pst.executeUpdate();					
		//Tanco el prepared statement
		pst.close();
		
		return nombre;
	}
	
	/**
	 * Procediment que insereix les dades comuns a tots els certificats a la base de dades.
	 * @param cert Certificat amb totes les seves dades.
	 * @return Ruta del certificat generat (buida en cas d'error).
	 * @throws IOException
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 */
	public String insertarCert(Cert cert) throws IOException, ClassNotFoundException, SQLException {
		String arxiu = "";		
		int nombre =0;
		Connection con = null;				
		con = AccesoBD.getConnection();
		// Auto-commit is off so the row is kept only if the certificate file was also produced.
		con.setAutoCommit(false);
		try {	
			nombre = insercioBD(con, cert);
			arxiu = cridaCerti(nombre,cert);
		} catch (SQLException e) {
	      // An SQLException is only logged. arxiu stays empty, so the check below rolls back.
	      if (e.getSQLState().equals(FK_ERROR)) {
	         //Clau forana inexistent
	      	System.out.println("ERROR: Clau inexistent");
	      } else if (e.getSQLState().equals(PK_ERROR)) {
	         //Clau principal duplicada
	      	System.out.println("ERROR: Clau duplicada");
	      } else {
	      	System.out.println ("Unexpected error: " + e.getMessage());
	      }
		} catch (Exception e) {
			con.rollback();
	      System.out.println("ERROR (" + e.getClass() +"): "+ e.getMessage());
		}
		// arxiu still holds the initial literal when insertion or generation threw, so the row is
		// rolled back. A returned path commits it.
		if (arxiu == ""){
    		con.rollback();
		} else {
			con.commit();
		}
		AccesoBD.closeConnection(con);
		return arxiu;
	}

	/**
	 * Procediment que insereix les dades comuns a tots els certificats a la base de dades.
	 * @param cert Certificat amb totes les seves dades.
	 * @param clauPubUs Clau pública de l'usuari.
	 * @return Ruta del certificat generat (buida en cas d'error).
	 * @throws IOException
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 */
	public String insertarCert(Cert cert, PublicKey clauPubUs) throws IOException, ClassNotFoundException, SQLException {
		String arxiu = "";		
		int nombre =0;
		Connection con = null;				
		con = AccesoBD.getConnection();
		// Same transaction rule as the one-argument version. Here the certificate is built for the
		// given public key and no key pair is generated.
		con.setAutoCommit(false);
		try {	
			nombre = insercioBD(con, cert);
			arxiu = cridaCerti(nombre,cert,clauPubUs);
		} catch (SQLException e) {
	      if (e.getSQLState().equals(FK_ERROR)) {
	         //Clau forana inexistent
	      	System.out.println("ERROR: Clau inexistent");
	      } else if (e.getSQLState().equals(PK_ERROR)) {
	         //Clau principal duplicada
	      	System.out.println("ERROR: Clau duplicada");
	      } else {
	      	System.out.println ("Unexpected error: " + e.getMessage());
	      }
		} catch (Exception e) {
			con.rollback();
	      System.out.println("ERROR (" + e.getClass() +"): "+ e.getMessage());
		}
		if (arxiu == ""){
    		con.rollback();
		} else {
			con.commit();
		}
		AccesoBD.closeConnection(con);
		return arxiu;
	}
	
	/** 
	 * Procediment que genera el certificat d'usuari
	 * S'utilitza quan es crea el certificat "des de 0"
	 * @param serialNumber Serial del certificat
	 * @param cert Dades del certificat
	 * @return Ruta de l'arxiu generat.
	 */
	public String cridaCerti (int serialNumber, Cert cert) {
		// The subject name is the three fields joined by spaces. A null field appears as "null".
		String usuari = cert.getNom() +" "+ cert.getCognom1() +" "+ cert.getCognom2();
		java.util.Date dataInici = cert.getDataInici();
		java.util.Date dataFi = cert.getDataFi();
		parellClausUsuari pcUS = new parellClausUsuari();
		// The user key pair is generated under the same serial before the certificate is built.
		pcUS.generaClausUsuari(serialNumber);
		certificatUsuari cUS = new certificatUsuari();
		String arxiu = cUS.generaCertificatUsuari(serialNumber, usuari, dataInici, dataFi);
		return arxiu;
	}
	
	/**
	 * Procediment que genera el certificat d'usuari
	 * S'utilitza quan es crea el certificat a partir d'una clau pública donada
	 * @param serialNumber Serial del certificat
	 * @param cert Dades del certificat
	 * @param clau Clau pública de l'usuari.
	 * @return Ruta de l'arxiu generat.
	 */
	public String cridaCerti (int serialNumber, Cert cert, PublicKey clau) {
		// Re-adding an installed provider is ignored, so repeated calls are harmless.
		Security.addProvider(new BouncyCastleProvider());
		String usuari = cert.getNom() +" "+ cert.getCognom1() +" "+ cert.getCognom2();
		java.util.Date dataInici = cert.getDataInici();
		java.util.Date dataFi = cert.getDataFi();
		certificatUsuari cUS = new certificatUsuari();
		String arxiu = cUS.generaCertificatUsuari2(serialNumber, usuari, dataInici, dataFi, clau);
		return arxiu;
	}
	
}
