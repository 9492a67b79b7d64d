package peltaTro;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;

/**
 * Classe que conté les funcions d'accés, connexió i desconnexió
 * de la base de dades PostgreSQL.
 *
 */

public class AccesoBD {

	/**
	 * Funció que llegeix un arxiu amb propietats segons una ruta especificada.
	 * La utilitzem per llegir l'arxiu de la base de dades.
	 * @param file URL de l'arxiu de la BD.
	 * @return Objecte properties amb les propietats de l'arxiu.
	 * @throws IOException
	 */
	private static Properties loadParams (String file) throws IOException {
		Properties prop = new Properties ();
		prop.load (new FileInputStream (file));
		return prop;
	}
	
	/**
	 * Funció que obre la connexió a la base de dades
	 * @return Connexió a la base de dades.
	 * @throws IOException 
	 * @throws ClassNotFoundException 
	 * @throws SQLException
	 */
	public static Connection getConnection()throws IOException, ClassNotFoundException, SQLException {
		Connection con = null;		
		
		// Loads and registers the PostgreSQL driver. A missing driver jar reaches the caller as
		// ClassNotFoundException.
		Class.forName("org.postgresql.Driver");
		HashMap<String, String> parameters = loadDBParams ();
		// Only dbname goes into the URL, so the driver uses its default host and port. For
		// example, dbname=ca gives "jdbc:postgresql:ca".
		String dbURL = "jdbc:postgresql:" + parameters.get("dbname");
		
		try {
		   con = DriverManager.getConnection(dbURL,parameters.get("user"), parameters.get("passwd"));			
		} catch (SQLException e){
		   e.printStackTrace();
		   // The exception is rethrown after logging, so a normal return always carries an open
		   // connection.
		   throw e;
		}
		return con;

	}

	/**
	 * Procediment que tanca la connexió amb la base de dades.
	 * @param con Connexió a tancar.
	 */
	public static void closeConnection(Connection con) {
		try {
			// con must be non-null. A failed close is only printed and never passed on.
			con.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Funció que llegeix un arxiu amb les dades de connexió
	 * a la base de dades.
	 * @return HashMap amb tots els valors necessaris per connectar-se a la BD.
	 * @throws IOException 
	 */
	private static HashMap<String, String> loadDBParams () throws IOException {
		Properties  prop = null;

		HashMap<String, String> parameters = new HashMap<String, String> (6);
		try {
			// A key missing from the file is stored as null instead of failing here.
			prop = loadParams("C:/TFC/bd.properties");
			parameters.put("host", prop.getProperty("host"));
			parameters.put("port", prop.getProperty("port"));
			parameters.put("dbname", prop.getProperty("dbname"));
			parameters.put("params", prop.getProperty("params"));
			parameters.put("user", prop.getProperty("user"));
			parameters.put("passwd", prop.getProperty("passwd"));		
		} catch (IOException e) {
			// Any read failure lands here before being rethrown, not only a missing file.
			System.err.println ("ERROR: bd.properties file could not be found");
			throw e;
		}
		return parameters;
	}
}
