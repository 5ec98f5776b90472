/*
 * Wraps a "projects" XML list whose "item" elements each describe one project through attributes.
 * Getters read one attribute of the index-th child of the first group, and return "" when the
 * index is not below the count or the element is missing. The search looks for matches on org,
 * then name, then confid. getEventUrl maps a project to its manifest download URL.
 */
package com.norbera.common.Manifest;

import com.norbera.common.App;

import java.util.ArrayList;
import java.util.Arrays;

public class ProjectsXml extends NorbeRaXml
{
  private static String elemNameArray = "item";
  /**
   * False means elements are addressed as children of group 0.
   */
  private static boolean useIndex = false;
    
  @Override
  public boolean UsesIndex()
  {
    return useIndex;
  }
  
  public ProjectsXml(String confid, String xmlFile) {
    super(confid, xmlFile, "projects", Arrays.asList(elemNameArray.split(",")), false);
  }

  protected ProjectsXml(String xmlFile) {
    super(xmlFile, "projects", Arrays.asList(elemNameArray.split(",")), false);
  }
  
  
   
  /**
   * All matches are lowercased on both sides. For example, searching "ABC" collects every project
   * whose org is "abc", such as indices 2 and 5. Only when no org matches does it look for a
   * single name or confid match. Results are appended to the caller's list.
   */
  public boolean GetIndexSearch(String searchString, ArrayList<Integer> foundIndices)
  {
    // Look for orgs that match.
    String searchStringLwr = searchString.toLowerCase();
    for (int i=0; i < getNumSubItems(0); i++)
    {
      String org = GetProjectOrg(i);
      if (org.toLowerCase().equals(searchStringLwr))
      {
        foundIndices.add(i);
      }
    }
    
    if (foundIndices.size() > 0)
      return true;
    
    // Look for the name.
    for (int i=0; i < getNumSubItems(0); i++)
    {
      // For each index the name is tested before the confid. The first index matching either one
      // is the only result.
      String name = GetProjectAppName(i);
      if (name.toLowerCase().equals(searchStringLwr))
      {
        foundIndices.add(i);
        return true;
      }
      
      // Look for the ID.
      String confid = GetProjectConfid(i);
      if (confid.toLowerCase().equals(searchStringLwr))
      {
        foundIndices.add(i);
        return true;
      }
    }
    return false;
  }
  
  /**
   * A project's confid is stored in its "name" attribute.
   */
  public String GetProjectConfid(int index)
  {
    String str = "";
    
    if (index < getNumSubItems(0))
    {
        NorbeRaElement elem = GetElement(0, index);
        
        if (elem != null)
          str = elem.GetAttribute("name");
    }
    return str;
  }

  public String GetProjectAppName(int index)
  {
    String str = "";
    
    if (index < getNumSubItems(0))
    {
        NorbeRaElement elem = GetElement(0, index);

        if (elem != null)
          str = elem.GetAttribute("app_name");
    }
    
    return str;
  }

  public String GetProjectMasterState(int index)
  {
    String str = "";
    
    if (index < getNumSubItems(0))
    {
        NorbeRaElement elem = GetElement(0, index);

        if (elem != null)
          str = elem.GetAttribute("master_state");
    }
    
    return str;
  }
  
  /**
   * Package-private, unlike the other getters.
   */
  String GetProjectState(int index)
  {
    String str = "";
    
    if (index < getNumSubItems(0))
    {
        NorbeRaElement elem = GetElement(0, index);

        if (elem != null)
          str = elem.GetAttribute("state");
    }
    
    return str;
  }

  public String GetProjectVersion(int index)
  {
    String str = "";
    
    if (index < getNumSubItems(0))
    {
        NorbeRaElement elem = GetElement(0, index);
        
        if (elem != null)
          str = elem.GetAttribute("version");
    }
    return str;
  }
  
  public String GetProjectOrg(int index)
  {
    String str = "";
    
    if (index < getNumSubItems(0))
    {
        NorbeRaElement elem = GetElement(0, index);

        if (elem != null)
          str = elem.GetAttribute("org");
    }
    return str;
  }

  public String GetProjectPath(int index)
  {
    String str = "";
    
    if (index < getNumSubItems(0))
    {
        NorbeRaElement elem = GetElement(0, index);

        if (elem != null)
          str = elem.GetAttribute("path");
    }
    return str;
  }
  
  public String GetProjectStart(int index)
  {
    String str = "";
    
    if (index < getNumSubItems(0))
    {
        NorbeRaElement elem = GetElement(0, index);

        if (elem != null)
          str = elem.GetAttribute("start");
    }
    return str;
  }
    
  public String GetProjectStop(int index)
  {
    String str = "";
    
    if (index < getNumSubItems(0))
    {
        NorbeRaElement elem = GetElement(0, index);

        if (elem != null)
          str = elem.GetAttribute("stop");
    }
    return str;
  }

  public String GetProjectActive(int index)
  {
    String str = "";
    
    if (index < getNumSubItems(0))
    {
        NorbeRaElement elem = GetElement(0, index);
        
        if (elem != null)
          str = elem.GetAttribute("active");
    }
    return str;
  }

  public String GetProjectHidden(int index)
  {
    String str = "";
    
    if (index < getNumSubItems(0))
    {
        NorbeRaElement elem = GetElement(0, index);

        if (elem != null)
          str = elem.GetAttribute("hidden");
    }
    return str;
  }

  public String GetProjectExpress(int index)
  {
    String str = "";
    
    if (index < getNumSubItems(0))
    {
        NorbeRaElement elem = GetElement(0, index);

        if (elem != null)
          str = elem.GetAttribute("express");
    }
    return str;
  }

  public String GetProjectEvent(int index)
  {
    String str = "";
    
    if (index < getNumSubItems(0))
    {
        NorbeRaElement elem = GetElement(0, index);

        if (elem != null)
          str = elem.GetAttribute("event");
    }
    return str;
  }

  public String GetProjectDescription(int index)
  {
    String str = "";
    
    if (index < getNumSubItems(0))
    {
        NorbeRaElement elem = GetElement(0, index);

        // The description is the element's text, not an attribute.
        if (elem != null)
          str = elem.GetText();
    }
    return str;
  }

  public String getEventUrl(String confid)
  {
    // Resolves the confid to its list position first.
    return getEventUrl(getProjectIndex(confid));
  }

  // Generate the url to the event to download the manifest.
  public String getEventUrl(int index)
  {
    // Example with path "p1": domain + "doc/clients/p1/data/manifest.xml", or
    // ".../p1/data/data_proof/manifest.xml" in proof builds.
    String clientURL = App.data().defines().getDomain() + "doc/clients/";
    String manifestURL = clientURL + GetProjectPath(index);
    if (App.data().defines().isProof())
      manifestURL += "/data/data_proof/";
    else
      manifestURL += "/data/";
    manifestURL += "manifest.xml";
    return manifestURL;
  }

  /**
   * Linear scan with an exact, case-sensitive match on the "name" attribute. It returns the first
   * match, or -1 when none matches.
   */
  private int getProjectIndex(String confid)
  {
    // Get the project index for the main confid.
    for(int i=0; i < getNumSubItems(0); i++)                                //Iterate the project list    
    {
      String id = GetProjectConfid(i);                                   //Get project confid
      if (id.equals(confid))                   //If project confid matches the event's conf definition
      {
        return i;
      }
    }
    return -1;  // Invalid
  }
}
