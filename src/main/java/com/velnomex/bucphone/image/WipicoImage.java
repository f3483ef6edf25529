/*
 * Holds path, name and url as separate strings with plain getters and setters; nothing here
 * derives one from another or checks that the file exists.
 */
package com.velnomex.bucphone.image;

/**
 * A local picture: its file, and the url shown and sent, which is a reduced copy for large ones.
 */
public class WipicoImage {
	private String path;
	private String name;
	private String url;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
