/*
 * Holds a parsed projects document loaded from a stored projects.xml or, when none is found, the
 * bundled asset. Results are reported through the ProjectsDataHandler given at construction. A
 * finished download re-parses the stored file and reports an update. A failed download retries
 * ReadProjectsData and reports failure only when that returns false.
 */
package com.norbera.common.XmlData;

import android.content.res.AssetManager;

import com.norbera.common.App;
import com.norbera.common.Manifest.ProjectsXml;
import com.norbera.common.UrlFileStore;
import com.norbera.common.Utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;

public class ProjectsData  extends XmlData implements UrlFileStore.UrlFileStoreHandler {
	
	static final private String TAG="ProjectsData";
	
	private ProjectsXml projectsXml = null;
	
	public interface ProjectsDataHandler {
		void ProjectsDataUpdate();
		void ProjectsDataUpdateFailed();
	}
	
	private ProjectsDataHandler handler = null;
	
	public ProjectsXml GetProjectsXml() {
		if (projectsXml == null) {
			projectsXml = new ProjectsXml(null, "projects");
		}
		return projectsXml;
	}
	
	/**
	 * Callbacks are invoked without a null check, so the handler passed here must be non-null.
	 */
	public ProjectsData(ProjectsDataHandler handler) {
		this.handler = handler;
	}
	
	int GetNumItems() {
		return projectsXml.GetNumItems();
	}
	
	/**
	 * The stored file takes priority. If it exists but fails to parse, no callback fires and false
	 * is returned. The asset path reports an update whatever the parse result, and an exception
	 * while opening the asset reports nothing.
	 */
	public boolean ReadProjectsData() {
		projectsXml = GetProjectsXml();
		InputStream is = OpenFileInputStream("projects.xml");
		if (is != null) {
			LogUtil.d(TAG, "ReadProjectsData - attempting to retrieve stored projects.xml");
			if (projectsXml.parseXmlFile(is, true)) { 
				handler.ProjectsDataUpdate();
				return true;
			}
		} else {
			AssetManager assetMngr = App.getAppContext().getAssets();
			try {
				is = assetMngr.open("data/projects.xml");
				if (is != null) {
					LogUtil.d(TAG, "ReadProjectData - attempting to retrieve stored projects.xml");
					projectsXml.parseXmlFile(is, true);	
					handler.ProjectsDataUpdate();
					return true;
				}
				LogUtil.d(TAG, "ReadProjectsData - no stored projects.xml");
				handler.ProjectsDataUpdate();
			} catch (IOException e) {
				LogUtil.e(TAG, "IOException: " + e.getLocalizedMessage());
			}
		}
		return false;
	}

	@Override
	public void UrlFileUpdate(String url, String filename, String content) {
		projectsXml = GetProjectsXml();
		InputStream is = OpenFileInputStream("projects.xml");
		projectsXml.parseXmlFile(is, true);		
		handler.ProjectsDataUpdate();
	}

	@Override
	public void UrlFileUpdateFailed(String url, int statusCode) {
		if (!ReadProjectsData()) {
			handler.ProjectsDataUpdateFailed();
		}
	}

}
