/*
 * Serializable holder of string values: an image, low, high and snow-high values each paired with
 * a station string, an update time string, a title and more. Each getter returns exactly what its
 * setter stored, null until set, with no parsing or checks.
 */
package com.mirito.qhqx.bean;

import java.io.Serializable;

public class LiveImage implements Serializable {
	private String image ;
	/**
	 * Low and High are strings, so any numeric comparison needs parsing by the caller.
	 */
	private String Low ;
	private String LowStation ;
	private String High ;
	private String HighStation ;
	/**
	 * The update time is kept as text; nothing here turns it into a date or compares it.
	 */
	private String UpdateTimeString ;
	private String xiningBase ;
	private String title ;
	private String typer ;
	private String snowHigh ;
	private String snowHighStation ;
	
	public void setImage(String image){
		this.image = image;
	}
	public String getImage(){
		return this.image;
	}
	public void setLow(String Low){
		this.Low = Low;
	}
	public String getLow(){
		return this.Low;
	}
	public void setLowStation(String LowStation){
		this.LowStation = LowStation;
	}
	public String getLowStation(){
		return this.LowStation;
	}
	public void setHigh(String High){
		this.High = High;
	}
	public String getHigh(){
		return this.High;
	}
	public void setHighStation(String HighStation){
		this.HighStation = HighStation;
	}
	public String getHighStation(){
		return this.HighStation;
	}
	public void setXiningBase(String xiningBase){
		this.xiningBase = xiningBase;
	}
	public String getXiningBase(){
		return this.xiningBase;
	}
	public void setUpdateTimeString(String UpdateTimeString){
		this.UpdateTimeString = UpdateTimeString;
	}
	public String getUpdateTimeString(){
		return this.UpdateTimeString;
	}
	public void setTyper(String typer){
		this.typer = typer;
	}
	public String getTyper(){
		return this.typer;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSnowHigh() {
		return snowHigh;
	}
	public void setSnowHigh(String snowHigh) {
		this.snowHigh = snowHigh;
	}
	public String getSnowHighStation() {
		return snowHighStation;
	}
	public void setSnowHighStation(String snowHighStation) {
		this.snowHighStation = snowHighStation;
	}
	
	
}
