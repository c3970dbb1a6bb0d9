package com.ralnetia.android;

import java.io.Serializable;

/**
 * One song: a purchase from the store ("cid" ids) or a song on the device. Lists of these are
 * stored serialized under "purchases" and "local" in "myPreferences".
 */
public class Purchases implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String uniqueId;
	private String artist;
	private String album;
	private String track;
	private double sequence;
	private String genre;
	private String image;
	private String url;
	
	public Purchases(String uniqueId, String artist, String album, String track, double sequence, String genre, String image, String url) {
		this.uniqueId = uniqueId;
		this.artist = artist;
		this.album = album;
		this.track = track;
		this.sequence = sequence;
		this.genre = genre;
		this.image = image;
		this.url = url;
	}
	
	public String getUniqueId() {
		return uniqueId;
	}
	
	public String getArtist() {
		return artist;
	}
	
	public String getAlbum() {
		return album;
	}
	
	public String getTrack() {
		return track;
	}
	
	// The track's place on its album; a number so that 10 sorts after 9
	public double getSequence() {
		return sequence;
	}
	
	public String getGenre() {
		return genre;
	}
	
	// The cover picture's URL, empty when there is none
	public String getImage() {
		return image;
	}
	
	// Where the song plays from: the store's URL or the file on the device
	public String getUrl() {
		return url;
	}
}
