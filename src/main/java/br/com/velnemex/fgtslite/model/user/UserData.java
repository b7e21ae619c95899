/*
 * Holds the "dados" object that fetchUserDataByInstance parses with a default Gson, which fills
 * the private fields by matching JSON keys to field names rather than through the setters. Keys
 * missing from the reply leave the strings null and isUserAuthenticated 0.
 */
package br.com.velnemex.fgtslite.model.user;

public class UserData {
	private String certificacao;
	private String displayName;
	private int isUserAuthenticated;
	private String nomeUsuario;
	private String ultimoAcesso;
	private String userId;

	public String getCertificacao() {
		return this.certificacao;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public int getIsUserAuthenticated() {
		return this.isUserAuthenticated;
	}

	public String getNomeUsuario() {
		return this.nomeUsuario;
	}

	public String getUltimoAcesso() {
		return this.ultimoAcesso;
	}

	public String getUserId() {
		return this.userId;
	}

	public void setCertificacao(String certificacao) {
		this.certificacao = certificacao;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setIsUserAuthenticated(int isUserAuthenticated) {
		this.isUserAuthenticated = isUserAuthenticated;
	}

	public void setNomeUsuario(String nomeUsuario) {
		this.nomeUsuario = nomeUsuario;
	}

	public void setUltimoAcesso(String ultimoAcesso) {
		this.ultimoAcesso = ultimoAcesso;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
