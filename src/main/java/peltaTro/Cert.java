package peltaTro;

import java.util.Date;

/**
 * Classe que conté les dades d'un certificat tal com es guarden
 * a la taula certificados de la base de dades.
 *
 */

public class Cert {

	private int serialNumber;
	private String nom;
	private String cognom1;
	private String cognom2;
	private Date dataInici;
	private Date dataFi;
	private boolean valid;

	/**
	 * Constructor d'un certificat revocat, amb les dades que necessita la CRL.
	 * @param serialNumber Serial del certificat.
	 * @param nom Nom de l'usuari.
	 * @param cognom1 Primer cognom de l'usuari.
	 * @param cognom2 Segon cognom de l'usuari.
	 */
	public Cert(int serialNumber, String nom, String cognom1, String cognom2) {
		this.serialNumber = serialNumber;
		this.nom = nom;
		this.cognom1 = cognom1;
		this.cognom2 = cognom2;
	}

	/**
	 * Constructor d'un certificat llegit de la base de dades.
	 * @param serialNumber Serial del certificat.
	 * @param nom Nom de l'usuari.
	 * @param cognom1 Primer cognom de l'usuari.
	 * @param cognom2 Segon cognom de l'usuari.
	 * @param dataInici Data d'inici de validesa.
	 * @param dataFi Data de fi de validesa.
	 * @param valid Cert si el certificat no està revocat.
	 */
	public Cert(int serialNumber, String nom, String cognom1, String cognom2, Date dataInici, Date dataFi, boolean valid) {
		this(serialNumber, nom, cognom1, cognom2);
		this.dataInici = dataInici;
		this.dataFi = dataFi;
		this.valid = valid;
	}

	/**
	 * Constructor d'un certificat nou: encara no té serial i és vàlid.
	 * @param nom Nom de l'usuari.
	 * @param cognom1 Primer cognom de l'usuari.
	 * @param cognom2 Segon cognom de l'usuari.
	 * @param dataInici Data d'inici de validesa.
	 * @param dataFi Data de fi de validesa.
	 */
	public Cert(String nom, String cognom1, String cognom2, Date dataInici, Date dataFi) {
		this(0, nom, cognom1, cognom2, dataInici, dataFi, true);
	}

	public int getSerialNumber() {
		return serialNumber;
	}

	public String getNom() {
		return nom;
	}

	public String getCognom1() {
		return cognom1;
	}

	public String getCognom2() {
		return cognom2;
	}

	public Date getDataInici() {
		return dataInici;
	}

	public Date getDataFi() {
		return dataFi;
	}

	public boolean getValid() {
		return valid;
	}

	/**
	 * Funció que retorna el certificat en una línia, tal com s'escriu a les consultes.
	 * @return Serial, nom, cognoms, dates de validesa i si és vàlid.
	 */
	public String toString() {
		return serialNumber + " " + nom + " " + cognom1 + " " + cognom2 + " " + dataInici + " " + dataFi + " " + valid;
	}
}
