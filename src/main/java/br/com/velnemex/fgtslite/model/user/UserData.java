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

	public void setCertificacao(String paramString) {
		this.certificacao = paramString;
	}

	public void setDisplayName(String paramString) {
		this.displayName = paramString;
	}

	public void setIsUserAuthenticated(int paramInt) {
		this.isUserAuthenticated = paramInt;
	}

	public void setNomeUsuario(String paramString) {
		this.nomeUsuario = paramString;
	}

	public void setUltimoAcesso(String paramString) {
		this.ultimoAcesso = paramString;
	}

	public void setUserId(String paramString) {
		this.userId = paramString;
	}
}
