/*
 * Keeps one shared, static registry of App records, replaced as a whole by setApps, and answers
 * lookups by name, sigla, id and position. The name lookups compare case-insensitively and return
 * the first match. A second list, appNames, is filled only by getAppListWithServerAuth, so
 * getIndexFromName and getNameFromIndex see names only after that call.
 */
package com.belmelia.comunidade.data;

import com.belmelia.comunidade.data.response.App;

import java.util.ArrayList;
import java.util.List;

public class AppList {

	private static List<App> apps = new ArrayList<App>();
	
	private static List<String> appNames = new ArrayList<String>();

	public static List<String> getAppList (){
		List<String> l = new ArrayList<String>();
		for (App app:apps){
			l.add(app.getNome());
		}
		return l;
	}
	
	/**
	 * Replaces appNames with the names whose app passes ServappList.authAppServer for this user,
	 * and returns that shared list itself.
	 */
	public static List<String> getAppListWithServerAuth (long idUser){
		appNames = new ArrayList<String>();
		for (App app:apps){
			if (ServappList.authAppServer(idUser, app.getId())){
				appNames.add(app.getNome());
			}
		}
		return appNames;
	}
	
	public static String getSiglaFromName (String name){
		for (App app:apps){
			if (app.getNome().equalsIgnoreCase(name)){
				return app.getSigla();
			}
		}
		return null;
	}
	
	/**
	 * Returns 0 both for the first name and when nothing matches.
	 */
	public static int getIndexFromName (String name){
		for (int i=0;i<appNames.size();i++){
			if (appNames.get(i).equalsIgnoreCase(name)){
				return i;
			}
		}
		return 0;
	}
	
	public static String getNameFromIndex (int i){
		if (i<appNames.size()){
			return appNames.get(i);
		}else{
			return null;
		}
	}
	
	/**
	 * Indexes the full apps list, not the filtered appNames.
	 */
	public static String getSiglaFromIndex (int i){
		if (i<apps.size()){
			return apps.get(i).getSigla();
		}else{
			return null;
		}
	}
	
	/**
	 * Returns 0 when no sigla matches.
	 */
	public static long getIdFromSigla (String sigla){
		for (App app:apps){
			if (app.getSigla().equalsIgnoreCase(sigla)){
				return app.getId();
			}
		}
		return 0;
	}
	
	public static void setApps (List<App> a){
		apps = a;
	}
	
	public static String getNameFromSigla (String sigla){
		for (App app:apps){
			if (app.getSigla().equalsIgnoreCase(sigla)){
				return app.getNome();
			}
		}
		return null;
	}
	
	
}
