/*
 * Describes one file as parsed by Gson: its name, description and extension, the content itself as
 * a string, and S3 location fields. Every value is a string that stays null when its key is
 * absent, except the int Id.
 */
package it.obsatix.areariservata.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FileResponse implements Serializable {

    @SerializedName("Id")
    private int id;

    @SerializedName("Nome")
    private String nome;

    @SerializedName("Descrizione")
    private String descrizione;

    /**
     * FileContent arrives as a string; setFileContent is the one setter, so the content can be
     * replaced after parsing.
     */
    @SerializedName("FileContent")
    private String fileContent;

    @SerializedName("Estensione")
    private String estensione;

    @SerializedName("S3Key")
    private String s3Key;

    @SerializedName("S3Bucket")
    private String s3Bucket;

    @SerializedName("S3DownloadKey")
    private String s3DownloadKey;

    @SerializedName("S3DownloadSecret")
    private String s3DownloadSecret;

    public String getNome() {
        return nome;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public String getFileContent() {
        return fileContent;
    }

    public String getEstensione() {
        return estensione;
    }

    public String getS3Key() {
        return s3Key;
    }

    public String getS3Bucket() {
        return s3Bucket;
    }

    public String getS3DownloadKey() {
        return s3DownloadKey;
    }

    public String getS3DownloadSecret() {
        return s3DownloadSecret;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }
}
