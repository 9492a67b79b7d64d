package peltaTro;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Aquesta classe conté les funcions per a generar la CRL.
 *
 */

public class CRL {
	/**
	 * Funció que llegeix la CRL emmagatzemada a la base de dades.
	 * @param con Connexió a la base de dades.
	 * @return Llista amb els certificats revocats.
	 */
	public List<Cert> llistaCRLBD (Connection con){
		List<Cert> lista = new ArrayList<Cert>();
		// Revoked certificates are the rows with valido=false. The column indexes read below
		// depend on the table's column order under SELECT *.
		String sql1 = "SELECT * FROM certificados WHERE valido=false";
		try {
			PreparedStatement pst = con.prepareStatement(sql1);
			ResultSet rs = pst.executeQuery();			
			while (rs.next()){
				// A non-numeric first column throws NumberFormatException, which this catch does
				// not handle.
				int serial = Integer.parseInt(rs.getString(1));
				String nom = rs.getString(2);
				String cognom1 = rs.getString(3);
				String cognom2 = rs.getString(4);
				Cert cert = new Cert(serial, nom, cognom1, cognom2);
				lista.add(cert);
			}
			pst.close();
		} catch(SQLException e) {
			System.out.println("ERROR: Unexpected error: "+e.getMessage());
			e.printStackTrace();
		}
		return lista;
	}

	/**
	 * Funció que obté la connexió amb la base de dades i crida a la funció que retorna la CRL de la BD.
	 * @return Llista amb els certificats revocats.
	 * @throws SQLException
	 */
	public List<Cert> llistaCRL() throws SQLException{
		List<Cert> lista = null;
		Connection con = null;
		try {
			con = AccesoBD.getConnection();
		} catch (IOException e1) {
			System.out.println("ERROR: Problemes d'entrada-sortida");
			e1.printStackTrace();
			throw new SQLException(e1);
		} catch (ClassNotFoundException e1) {
			System.out.println("ERROR: Classe no trobada");
			e1.printStackTrace();
			throw new SQLException(e1);
		}
		con.setAutoCommit(false);
		try {
			lista = this.llistaCRLBD(con);
			con.commit();
		} catch (SQLException e){
			System.out.println("ERROR: Unexpected error: "+e.getMessage());
		} catch (Exception e) {
			// Reached for errors such as that NumberFormatException. The list then stays null.
			con.rollback();
			System.out.println("ERROR ("+e.getClass()+"): "+e.getMessage());
		}
		AccesoBD.closeConnection(con);
		return lista;
	}

}
