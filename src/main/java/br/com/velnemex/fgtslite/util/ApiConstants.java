/*
 * Holds the HTTP method names, form field keys, browser user-agent string and endpoint URLs as
 * public static fields. The fields are not final, so any code can reassign them.
 */
package br.com.velnemex.fgtslite.util;

public class ApiConstants {

    public static String methodPost = "POST";
    /**
     * Has the same value as methodPost.
     */
    public static String methodPostAlt = "POST";

    /**
     * Key names for the PIS and password values.
     */
    public static String pisKey = "pis_key";
    public static String passKey = "pass_key";

    /**
     * Fixed desktop-browser user-agent string sent as a request header value.
     */
    public static String userAgent = "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.80 Safari/537.36";
    public static String urlServicosSociais = "https://servicossociais.caixa.gov.br/internet-segmento-cidadao.do";
    public static String urlExtratoComp = "https://extratofgts.caixa.gov.br/SIBNS/menu_ext_comp.processa";
    public static String urlExtratoCompSisgr = "https://extratofgts.caixa.gov.br/SIBNS/menu_ext_comp_sisgr.processa";
    public static String urlExtrato = "https://extratofgts.caixa.gov.br/SIBNS/menu_extrato.processa";
    public static String urlExtratoSisgr = "https://extratofgts.caixa.gov.br/SIBNS/menu_extrato_sisgr.processa";

    // Base URLs of the login service and of the statement site.
    public static String urlMobilidade = "https://mobilidade.caixa.gov.br/appFgtsTrabalhador";
    public static String urlSibns = "https://extratofgts.caixa.gov.br/SIBNS";
}
