/*
 * Holds one XML manifest document as a DOM tree: it parses a file or stream into doc, then caches
 * NodeLists of matching descendants of the single top element, one per name in midArray, and
 * answers count and lookup calls from that cache. When a subclass enables UsesIndex and an index
 * file exists, GetIndex switches bUseIndex on, and counts and lookups then go to a
 * NorbeRaXmlIndexer instead of the cache. Create, InsertElement and RemoveElement change doc and
 * rebuild the cache. Save, GetXmlAsString and Print write the tree out through the recursive
 * getStringFromNode serializer.
 */
package com.norbera.common.Manifest;

import com.norbera.common.NorbeRaXmlIndexer;
import com.norbera.common.SAXHandler;
import com.norbera.common.Utils.LogUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Also serves as the handler that each NorbeRaXmlIndexer built here receives as its last argument,
 * so CreateUID below is called back during indexing.
 */
abstract public class NorbeRaXml extends ManifestItem implements NorbeRaXmlIndexer.NorbeRaXmlIndexerHandler {
    private static final String TAG = "NorbeRaXml";
    private DocumentBuilderFactory factory;
    protected Document doc;
    /**
     * Tag name of the root element; the lookups below expect exactly one element with this name
     * anywhere in doc.
     */
    protected String top;
    /**
     * Element names searched below the root; normally each name gets one NodeList in itemList, and
     * both index paths accept exactly one name here.
     */
    private List<String> midArray;
    /**
     * Cached NodeLists read by the count and lookup methods; in deep mode it holds one list per
     * element of topList instead of one per name.
     */
    private List<NodeList> itemList;
    /**
     * When true, parseXmlFile groups elements with the second name in midArray under each element
     * with the first name.
     */
    private boolean bStoreDeep = false;
    /**
     * Set only by GetIndex; while true, counts and lookups are answered by indexer instead of
     * itemList.
     */
    protected boolean bUseIndex = false;
    private NorbeRaXmlIndexer indexer = null;
    protected Element elem = null;
    private String path = "";
    /**
     * Target of Save() with no argument; among the constructors shown, only the file-path forms
     * set it.
     */
    protected String fileNamePath = "";
    /**
     * ValidateFile tries the DOM check first only when this is set; otherwise it uses SAX if
     * verifyWithSAX is set.
     */
    private boolean verifyWithDOM = false;
    private boolean verifyWithSAX = true;
    private boolean verifyWithXSD = false;            // not implemented, support schema validation

    /**
     * Elements with the first name in midArray under the root; filled only in deep mode, where
     * getElem and GetElement(int) read from it.
     */
    private NodeList topList;


    // Constructors
    public NorbeRaXml(String path, String name, String top, List<String> elemNameArray, boolean bStoreDeep) {
        // Passes path and name to ManifestItem; fileNamePath keeps its empty default here, so
        // Save() with no argument returns false for objects built this way.
        super(path, name);

        this.top = top;
        this.midArray = elemNameArray;
        this.itemList = new ArrayList<NodeList>();
        this.bStoreDeep = bStoreDeep;


        verifyWithSAX = true;
    }

    /**
     * Single-name form: bStoreDeep stays false, so parsing caches one NodeList of elemName
     * descendants under top.
     */
    public NorbeRaXml(String fileNamePathIn, String top, String elemName) {
        super(null,null);

        this.fileNamePath = fileNamePathIn;
        this.top = top;
        this.itemList = new ArrayList<NodeList>();

        this.midArray = new ArrayList<String>();
        midArray.add(elemName);     // just one elem for now
    }


    /**
     * Form used by IssueXml and JournalXml; ManifestItem gets null path and name, and the file is
     * reached through fileNamePath.
     */
    public NorbeRaXml(String fileNamePathIn, String top, List<String> elemNameArray, boolean bStoreDeep) {
        super(null, null);

        this.top = top;
        this.midArray = elemNameArray;
        this.itemList = new ArrayList<NodeList>();
        this.bStoreDeep = bStoreDeep;
        this.fileNamePath = fileNamePathIn;
    }


    /**
     * Wraps an element that is already parsed: no document is held, and itemList gets one NodeList
     * of elemName descendants of elemIn. A null element leaves itemList empty.
     */
    public NorbeRaXml(Element elemIn, String elemName) {
        super(null,null);
        this.midArray = new ArrayList<String>();
        this.itemList = new ArrayList<NodeList>();

        if (elemIn != null) {
            elem = elemIn;
            PopulateItemListFromElement(elemName);
        }
    }

    public NorbeRaXml(NorbeRaElement epElement, String elemName) {
        super(null,null);
        this.midArray = new ArrayList<String>();
        this.itemList = new ArrayList<NodeList>();

        if (epElement != null) {
            elem = epElement.elem;
            PopulateItemListFromElement(elemName);
        }
    }

    // Constructor
    public NorbeRaXml(NorbeRaElement epElement) {
        super(null,null);
        this.midArray = new ArrayList<String>();
        this.itemList = new ArrayList<NodeList>();

        if (epElement != null) {
            elem = epElement.elem;
            // The cache's only entry becomes an ElementList built from elem instead of a search by
            // name.
            PopulateItemListFromElement();
        }
    }
    /**
     * Replaces any current tree with a new document whose only node is a root named top, and
     * points elem at it; itemList is not rebuilt here.
     */
    public boolean Create() {
        DocumentBuilder dBuilder = null;
        try {
            factory = DocumentBuilderFactory.newInstance();
            dBuilder = factory.newDocumentBuilder();
            doc = dBuilder.newDocument();

            Element rootElement = doc.createElement(top);
            doc.appendChild(rootElement);
            elem = rootElement;
            return true;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * DOM getAttribute returns "" for an absent attribute, so an empty result can mean either a
     * missing attribute or no element at all.
     */
    public String GetAttr(String attrNameIn) {
        if (elem != null) {
            return elem.getAttribute(attrNameIn);
        }

        LogUtil.i(TAG, "GetAttr, no elem");
        return "";
    }

    /**
     * Without an index this counts cached NodeLists, not elements: one per name in midArray, or
     * one per topList element in deep mode.
     */
    public int GetNumItems() {
        // useIndex
        if (bUseIndex) {
            return indexer.GetNumIndices();
        }

        return itemList.size();
    }

    /**
     * With an index the position is ignored and the indexer's total is returned; a position past
     * the cache gives 0.
     */
    public int getNumSubItems(int indexIn) {
        // useIndex
        if (bUseIndex) {
            return indexer.GetNumIndices();
        }

        if (indexIn < itemList.size())
            return itemList.get(indexIn).getLength();

        return 0;
    }

    public boolean InsertElement(Element elemIn) {
        if (doc != null) {
            Node rootNode = null;
            // An empty document gets a fresh root; otherwise exactly one element named top must
            // exist in doc, or nothing is inserted.
            int numChilds = doc.getChildNodes().getLength();
            NodeList nodeList = null;
            if (numChilds == 0) {
                rootNode = doc.createElement(top);
                doc.appendChild(rootNode);
            } else {
                nodeList = doc.getElementsByTagName(top);
                if (nodeList != null && nodeList.getLength() == 1) {
                    rootNode = nodeList.item(0);
                }
            }

            if (rootNode != null) {
                try {
                    // elemIn must belong to doc (for example made with doc.createElement), or the
                    // DOM throws WRONG_DOCUMENT_ERR, which is only logged.
                    rootNode.appendChild(elemIn);
                } catch (org.w3c.dom.DOMException e) {
                    LogUtil.e(TAG, "DOMException: " + e.getLocalizedMessage());
                } catch (java.lang.Exception e) {
                    LogUtil.e(TAG, e.getLocalizedMessage());
                }

                // Rebuilds itemList so counts and lookups see the change.
                PopulateItemListFromXml();
            } else {
                LogUtil.e(TAG, "Could not create element");
            }
        } else {
            LogUtil.e(TAG, "Has not been initialized");
        }

        // Returns true in every case; problems appear only in the log.
        return true;
    }

    public boolean RemoveElement(Element elemIn) {
        if (doc != null) {
            Node rootNode = null;
            // Same root lookup as InsertElement, so an empty document gains a root even though
            // nothing can then be removed from it.
            int numChilds = doc.getChildNodes().getLength();
            NodeList nodeList = null;
            if (numChilds == 0) {
                rootNode = doc.createElement(top);
                doc.appendChild(rootNode);
            } else {
                nodeList = doc.getElementsByTagName(top);
                if (nodeList != null && nodeList.getLength() == 1) {
                    rootNode = nodeList.item(0);
                }
            }

            if (rootNode != null) {
                try {
                    // Only a direct child of the root can be removed; anything else raises
                    // NOT_FOUND_ERR, which is logged, and the cache is still rebuilt.
                    rootNode.removeChild(elemIn);
                } catch (org.w3c.dom.DOMException e) {
                    LogUtil.e(TAG, "DOMException: ");
                } catch (java.lang.Exception e) {
                    LogUtil.e(TAG, e.getLocalizedMessage());
                }

                PopulateItemListFromXml();
            } else {
                LogUtil.e(TAG, "Could not create element");
            }
        } else {
            LogUtil.e(TAG, "Has not been initialized");
        }

        return true;
    }

    /**
     * Indexing is off by default; a subclass overrides this so that GetIndex, Index and
     * parseXmlFile can use an index file.
     */
    @Override
    protected boolean UsesIndex() {
        return false;
    }

    /**
     * Returns the cached indexer, or builds one named by the last path segment of GetURL when that
     * index file exists; for example ".../data/journal.xml" is looked up as "journal.xml".
     */
    public NorbeRaXmlIndexer GetIndex() {
        if (!UsesIndex()) {
            LogUtil.e(TAG, "GetIndex: XML File not capable of supporting indexes, override UsesIndex()");
            return null;
        }

        if (indexer != null)
            return indexer;

        String fullPath = GetURL();
        if (fullPath != null) {
            String[] tokens = fullPath.split("/");
            String fileNamePathIn = tokens[tokens.length - 1];
            if (NorbeRaXmlIndexer.IndexExists(fileNamePathIn)) {
                // An index supports only one element level below top.
                if (midArray.size() == 1) {
                    if (indexer == null) {
                        // From here on, counts and lookups are served by the indexer.
                        bUseIndex = true;
                        indexer = new NorbeRaXmlIndexer(fileNamePathIn, top, midArray.get(0), "", this);
                        return indexer;
                    }
                } else {
                    LogUtil.e(TAG, "GetIndex: Invalid XML for index, contains too many element levels");
                }
            } else {
                LogUtil.e(TAG, "GetIndex: Index file does not exist: " + fileNamePathIn);
            }
        }

        // Every failed route leaves the object reading from the in-memory lists.
        bUseIndex = false;
        return null;
    }

    /**
     * Builds a new index for the file named by the last segment of GetURL. Unlike GetIndex, it
     * does not set bUseIndex, and it returns false when an indexer already exists.
     */
    public boolean Index() {
        if (!UsesIndex()) {
            LogUtil.e(TAG, "GetIndex: XML File not capable of supporting indexes, override UsesIndex()");
            return false;
        }

        if (indexer == null) {
            if (midArray.size() == 1) {
                String fullPath = GetURL();
                String[] tokens = fullPath.split("/");
                String fileNamePathIn = tokens[tokens.length - 1];

                indexer = new NorbeRaXmlIndexer(fileNamePathIn, top, midArray.get(0), "", this);

                if (indexer != null && indexer.Index())
                    return true;

                LogUtil.e(TAG, "GetIndex: Index failed");
            } else {
                LogUtil.e(TAG, "GetIndex: Invalid number of element levels");
            }
        } else {
            LogUtil.e(TAG, "GetIndex: indexer already allocated");
        }

        return false;
    }

    @Override
    public boolean ValidateFile() {
        LogUtil.i(TAG, "ValidateFile");

        if (verifyWithDOM) {
            try {

                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = dbFactory.newDocumentBuilder();
                // This local doc hides the field, so validation never replaces the loaded tree.
                Document doc = builder.parse(new File(filePath));

                if (doc != null) {
                    LogUtil.i(TAG, "ValidateFile: parse valid for: " + filePath);
                    return true;
                }
            } catch (javax.xml.parsers.ParserConfigurationException e) {
                LogUtil.e(TAG, "ValidateFile: ParserConfigurationException: " + e.getLocalizedMessage());
                return false;
            } catch (FactoryConfigurationError e) {
                LogUtil.e(TAG, "ValidateFile: FactoryConfigurationError: " + e.getLocalizedMessage());
                return false;
            } catch (org.xml.sax.SAXException e) {
                LogUtil.e(TAG, "ValidateFile: SAXException: " + e.getLocalizedMessage());
                return false;
            } catch (java.io.IOException e) {
                LogUtil.e(TAG, "ValidateFile: IOException: " + e.getLocalizedMessage());
                return false;
            } catch (java.lang.Exception e) {
                LogUtil.e(TAG, "ValidateFile: Exception: " + e.getLocalizedMessage());
                return false;
            }
        } else {
            if (verifyWithSAX) {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                try {
                    SAXParser sp = spf.newSAXParser();

                    File file = new File(filePath);

                    FileInputStream fis = new FileInputStream(file);

                    sp.parse(fis, new SAXHandler());

                    return true;
                } catch (java.lang.IllegalArgumentException e) {
                    LogUtil.e(TAG, "ValidateFile: IllegalArgumentException: " + e.getLocalizedMessage());
                    return false;
                } catch (org.xml.sax.SAXException e) {
                    LogUtil.e(TAG, "ValidateFile: SAXException: " + e.getLocalizedMessage());
                    return false;
                } catch (java.io.IOException e) {
                    LogUtil.e(TAG, "ValidateFile: IOException: " + e.getLocalizedMessage());
                    return false;
                } catch (java.lang.Exception e) {
                    LogUtil.e(TAG, "ValidateFile: Exception: " + e.getLocalizedMessage());
                    return false;
                }
            }
        }
        // Reached only when both the DOM and SAX checks are switched off.
        return false;
    }

    /**
     * Appends without clearing. The result tests the first cached list, which is the new one only
     * when itemList was empty, as it is in the constructors. getElementsByTagName matches all
     * descendants, not only children.
     */
    protected boolean PopulateItemListFromElement(String elemName) {
        NodeList elemNode = elem.getElementsByTagName(elemName);
        itemList.add(elemNode);
        return (itemList.get(0).getLength() > 0) ? true : false;
    }

    /**
     * Needs elem; returns false and logs ManifestItem's name when it is missing.
     */
    protected boolean PopulateItemListFromElement() {
        if (elem == null) {
            LogUtil.e(TAG, "PopulateItemListFromElement(elem==null): " + name);
            return false;
        }

        ElementList elemNode = new ElementList(elem);
        itemList.add(elemNode);
        return (itemList.get(0).getLength() > 0) ? true : false;
    }

    /**
     * Rebuilds itemList with one NodeList per name in midArray, all searched under the single top
     * element, and returns false if any list is empty. If doc does not hold exactly one top
     * element, itemList is left as it was and true is returned.
     */
    protected boolean PopulateItemListFromXml() {
        // Needs a parsed or created doc; elem is reset to the document root each time.
        elem = doc.getDocumentElement();
        NodeList nodeList = doc.getElementsByTagName(top);
        boolean bValid = true;
        if (nodeList.getLength() == 1) {
            itemList.clear();
            for (int i = 0; i < midArray.size(); i++) {
                NodeList items = ((Element) nodeList.item(0)).getElementsByTagName(midArray.get(i));
                itemList.add(items);
                if (!(itemList.get(i).getLength() > 0))
                    bValid = false;
            }
        }

        return bValid;
    }

    /**
     * Same rebuild as PopulateItemListFromXml, but empty lists are accepted; returns false only
     * when top is not found exactly once.
     */
    protected boolean PopulateItemListFromXml2() {
        elem = doc.getDocumentElement();
        NodeList nodeList = doc.getElementsByTagName(top);
        if (nodeList.getLength() == 1) {
            itemList.clear();
            for (int i = 0; i < midArray.size(); i++) {
                NodeList items = ((Element) nodeList.item(0)).getElementsByTagName(midArray.get(i));
                itemList.add(items);
            }

            return true;
        }

        return false;
    }


    /**
     * Parses and closes the stream, then caches one NodeList per name the way
     * PopulateItemListFromXml2 does. Returns true whenever exactly one top element exists, even if
     * every list is empty; index use and deep mode play no part.
     */
    public boolean parseXmlFileValid(InputStream inIn) {
        try {
            factory = DocumentBuilderFactory.newInstance();
            doc = factory.newDocumentBuilder().parse(inIn);
            inIn.close();
            if (doc == null) {
                LogUtil.e(TAG, "Unable to parse input file");
                return false;
            }

            elem = doc.getDocumentElement();
            NodeList nodeList = doc.getElementsByTagName(top);
            if (nodeList.getLength() == 1) {
                itemList.clear();
                for (int i = 0; i < midArray.size(); i++) {
                    NodeList items = ((Element) nodeList.item(0)).getElementsByTagName(midArray.get(i));
                    itemList.add(items);
                }
                return true;
            }

            return false;
        } catch (java.lang.OutOfMemoryError e) {
            LogUtil.e(TAG, "parseXmlFile: OutOfMemoryError: " + e.getLocalizedMessage());
        } catch (java.lang.Exception e) {
            LogUtil.e(TAG, "parseXmlFile: Exception: " + e.getLocalizedMessage());
        }

        return false;
    }
    public boolean parseXmlFile(InputStream inIn, boolean bFileValidated) {
        NodeList nodeList = null;

        if (inIn == null) {
            LogUtil.e(TAG, "Input stream cannot be null");
            return false;
        }

        // When a subclass enables indexing and the index loads, the stream is not parsed at all
        // and true is returned.
        if (UsesIndex()) {
            NorbeRaXmlIndexer indexer = GetIndex();
            if (indexer != null)
                return true;

            LogUtil.e(TAG, "parseXmlFile: Unable to retrieve index, opening file normally");
        }


        boolean bItemListPopulated = false;

        try {
            factory = DocumentBuilderFactory.newInstance();
            // Parse errors and unreadable streams end in the catch blocks below, and the method
            // returns false.
            doc = factory.newDocumentBuilder().parse(inIn);
            inIn.close();

            elem = doc.getDocumentElement();

            // Deep mode, worked for JournalXml: top is "journal" and midArray is ["vol","issue"].
            // topList holds every vol, and itemList[i] holds the issues under vol i, so
            // GetElement(0, j) is issue j of the first vol.
            if (bStoreDeep) {
                nodeList = doc.getElementsByTagName(top);
                if (nodeList.getLength() == 1) {
                    if (bStoreDeep) {
                        if (midArray.size() > 0) {
                            topList = ((Element)nodeList.item(0)).getElementsByTagName(midArray.get(0));
                            int len = topList.getLength();
                            itemList.clear();
                            for (int i=0; i<len; i++) {
                                // Reads the second name, so deep mode needs at least two names in
                                // midArray; with only one, get throws and the catch returns false.
                                NodeList items = ((Element)topList.item(i)).getElementsByTagName(midArray.get(1));
                                itemList.add(items);
                            }
                        }
                    }
                } else {
                    LogUtil.e(TAG, "no " + top + " element found!");
                }

                // Deep mode reports success even when no top element was found, and itemList then
                // keeps its previous contents.
                bItemListPopulated = true;
            } else {
                bItemListPopulated = PopulateItemListFromXml();
            }
        } catch (java.lang.OutOfMemoryError e) {
            LogUtil.e(TAG, "parseXmlFile: OutOfMemoryError: " + e.getLocalizedMessage());
        } catch (java.lang.Exception e) {
            LogUtil.e(TAG, "parseXmlFile: Exception: " + e.getLocalizedMessage());
        }

        return bItemListPopulated;
    }

    /**
     * Overwrites the file with the whole document, XML declaration included. It writes only when
     * doc has exactly one child node, so a leading comment or processing instruction makes it
     * return false. doc must be non-null.
     */
    public boolean saveXmlFile(String fileNamePathIn) {
        int numChilds = doc.getChildNodes().getLength();
        if (numChilds == 1) {
            try {
                FileWriter fileWriter = new FileWriter(fileNamePathIn, false);
                final int IO_BUFFER_SIZE = 4 * 1024;
                BufferedWriter writer = new BufferedWriter(fileWriter, IO_BUFFER_SIZE);

                String str = getStringFromNode(doc);

                writer.write(str);
                writer.close();
            } catch (java.io.IOException e) {
                LogUtil.i(TAG, "Error! file open error: " + e.getLocalizedMessage());
                return false;
            }

            return true;
        }


        return false;
    }

    /**
     * In deep mode, returns the indexIn-th first-level element from topList; otherwise the
     * indexIn-th entry of the first cached list. DOM item returns null past the end.
     */
    public Element getElem(int indexIn) {
        if (bStoreDeep) {
            return(Element)topList.item(indexIn);
        } else {

            return (Element) itemList.get(0).item(indexIn);
        }
    }

    /**
     * Scans the first cached list in order, comparing each element's id attribute, and returns the
     * first match's position or -1.
     */
    protected int GetElementIndex(String idName) {
        if (bUseIndex) {
            return indexer.GetElementIndex(idName);
        }

        int numItems = getNumSubItems(0);
        for (int i = 0; i < numItems; i++) {
            NorbeRaElement element = GetElement(0, i);
            if (element.GetAttribute("id").equals(idName)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Same scan as GetElementIndex, but returns the element itself, or null when nothing matches.
     */
    public NorbeRaElement GetElement(String idName) {
        if (bUseIndex) {
            return indexer.GetElement(idName);
        }

        int numItems = getNumSubItems(0);
        for (int i = 0; i < numItems; i++) {
            NorbeRaElement element = GetElement(0, i);
            if (element.GetAttribute("id").equals(idName)) {
                return element;
            }
        }

        return null;
    }

    /**
     * A position out of range gives a NorbeRaElement that wraps null, because DOM item returns
     * null past the end.
     */
    public NorbeRaElement GetElement(int indexIn) {
        if (bUseIndex) {
            return indexer.GetElement(indexIn);
        }

        if (bStoreDeep) {
            return new NorbeRaElement((Element) topList.item(indexIn));
        } else {
            return new NorbeRaElement((Element) itemList.get(0).item(indexIn));
        }
    }

    /**
     * With an index, indexMid is ignored; otherwise a list position outside itemList yields null.
     */
    public NorbeRaElement GetElement(int indexMid, int indexIn) {
        if (bUseIndex) {
            return indexer.GetElement(indexIn);
        }

        if (indexMid < itemList.size() && (indexMid >= 0)) {
            return new NorbeRaElement((Element) itemList.get(indexMid).item(indexIn));
        }

        return null;
    }

    /**
     * Returns the element at (indexMid, indexIn) if it already has the name elemNameIn, or else
     * its one descendant of that name; zero or several matches give null. With an index, a failed
     * lookup falls through to the cached lists.
     */
    public NorbeRaElement GetSubElement(String elemNameIn, int indexMid, int indexIn) {
        // useIndex
        if (bUseIndex) {
            NorbeRaElement element = indexer.GetElement(indexIn);
            if (element != null) {
                if (element.elem != null) {
                    NodeList nodeList = element.elem.getElementsByTagName(elemNameIn);
                    if (nodeList.getLength() == 1) {
                        return new NorbeRaElement((Element) nodeList.item(0));
                    }
                }
            }
        }

        if (indexMid < itemList.size()) {
            Element element = (Element)itemList.get(indexMid).item(indexIn);
            if (element != null) {
                if (element.getNodeName().equals(elemNameIn)) {
                    return new NorbeRaElement(element);
                } else {
                    NodeList nodeList = element.getElementsByTagName(elemNameIn);
                    if (nodeList.getLength() == 1) {
                        return new NorbeRaElement(((Element) nodeList.item(0)));
                    }
                }
            }
        }

        return null;
    }

    /**
     * Hands collection to NorbeRaElement.GetSubElements on the chosen element, filling
     * subElementList; returns null when that element cannot be found.
     */
    public List<NorbeRaElement> GetSubElements(String elemNameIn, int indexMid, int indexIn,
                                    List<NorbeRaElement> subElementList) {
        // useIndex
        if (bUseIndex) {
            NorbeRaElement element = indexer.GetElement(indexIn);
            if (element != null) {
                if (element.elem != null) {
                    element = new NorbeRaElement(element.elem);
                    return element.GetSubElements(elemNameIn, subElementList);
                }
            }
        }

        if (indexMid < itemList.size()) {
            Element element = (Element)itemList.get(indexMid).item(indexIn);
            if (element != null) {
                NorbeRaElement epElement = new NorbeRaElement(element);
                return epElement.GetSubElements(elemNameIn, subElementList);
            }
        }

        return null;
    }

    /**
     * Tests bUseIndex, which only GetIndex sets, so a first call parses the stream from
     * OpenInputStream, and parseXmlFile may load the index itself.
     */
    public boolean Open() {
        if (bUseIndex) {
            NorbeRaXmlIndexer indexer = GetIndex();
            if (indexer != null)
                return true;

            LogUtil.e(TAG, "parseXmlFile: Unable to retrieve index, opening file normally");
        }

        return parseXmlFile(OpenInputStream(),true);
    }

    public boolean Save(String fileNamePathInIn) {
        return saveXmlFile(fileNamePathInIn);
    }

    /**
     * An empty fileNamePath means no target was given at construction.
     */
    public boolean Save() {
        if (fileNamePath.equals(""))
            return false;

        return Save(fileNamePath);
    }


    // xml specific overrides
    @Override
    public boolean OpenFile() {
        // Same sequence as Open, provided as the ManifestItem override.
        if (bUseIndex) {
            NorbeRaXmlIndexer indexer = GetIndex();
            if (indexer != null)
                return true;

            LogUtil.e(TAG, "OpenFile: Unable to retrieve index, opening file normally");
        }

        return parseXmlFile(OpenInputStream(), true);
    }

    /**
     * Like OpenFile() but reads the given path; a null stream from OpenFileInputStream is logged
     * and returns false.
     */
    public boolean OpenFile(String path) {
        if (bUseIndex) {
            NorbeRaXmlIndexer indexer = GetIndex();
            if (indexer != null)
                return true;

            LogUtil.e(TAG, "OpenFile: Unable to retrieve index, opening file normally");
        }

        InputStream inIn = OpenFileInputStream(path);
        if (inIn != null)
            return parseXmlFile(inIn, true);

        LogUtil.e(TAG, "OpenFile failed: " + path);
        return false;
    }

    /**
     * Starts at depth 0; passing the document node adds the XML declaration.
     */
    public static String getStringFromNode(Node node) throws java.io.IOException {
        return getStringFromNode(node, 0);
    }

    /**
     * Recursive serializer. Text escapes & and <, attribute values escape only &, CDATA, comments
     * and processing instructions are copied as they are, and each element opens and closes on its
     * own line.
     */
    public static String getStringFromNode(Node node, int indexIn) throws java.io.IOException {
        // indexIn is the current depth; every node at depth 5 or more is logged.
        if (indexIn + 1 > 5) {
            LogUtil.i(TAG, "getStringFromNode depth: " + (indexIn + 1));
        }

        StringBuilder result = new StringBuilder();

        if (node.getNodeType() == Node.TEXT_NODE) {
            // & is replaced first so that the & of a new &lt; is not escaped again.
            result.append(node.getNodeValue().replace("&", "&amp;").replace("<", "&lt;"));
        } else if (node.getNodeType() == Node.CDATA_SECTION_NODE) {
            result.append("<![CDATA[").append(node.getNodeValue()).append("]]>");
        } else if (node.getNodeType() == Node.COMMENT_NODE) {
            result.append("<!--").append(node.getNodeValue()).append("-->");
        } else if (node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
            result.append("<?").append(node.getNodeName()).append(" ").append(node.getNodeValue()).append("?>");
        } else {
            if (node.getNodeType() != Node.DOCUMENT_NODE) {
                StringBuffer attrSB = new StringBuffer();
                NamedNodeMap namedNodes = node.getAttributes();
                if (namedNodes != null) {
                    String value;
                    for (int i = 0; i < namedNodes.getLength(); i++) {
                        attrSB.append(" ");

                        attrSB.append(node.getAttributes().item(i).getNodeName());
                        attrSB.append("=\"");
                        value = node.getAttributes().item(i).getNodeValue().replace("&","&amp;");
                        attrSB.append(value);
                        attrSB.append("\" ");
                    }
                }

                // Worked example: element item with attribute id="a&b" gives "<item " + "
                // id=\"a&amp;b\" " + ">\n", that is <item  id="a&amp;b" > followed by a newline;
                // the extra spaces are still well-formed.
                result.append("<");
                result.append(node.getNodeName());
                result.append(" ");

                result.append(attrSB);

                result.append(">\n");
            } else {
                // A document node emits only the declaration and its children, with no closing
                // tag.
                result.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            }

            NodeList nodeList = node.getChildNodes();
            for (int i = 0; i < nodeList.getLength(); ++i) {
                Node child = nodeList.item(i);
                result.append(getStringFromNode(child, indexIn + 1));
            }

            if (node.getNodeType() != Node.DOCUMENT_NODE) {
                result.append("</").append(node.getNodeName()).append(">\n");
            }
        }

        return result.toString();
    }

    /**
     * saveXmlFile declares a local with the same name and value, which hides this field there.
     */
    private static final int IO_BUFFER_SIZE = 4 * 1024;

    /**
     * Serializes the single child of doc, the root element, so unlike saveXmlFile the string has
     * no XML declaration. Returns "" when doc has any other number of children or serializing
     * fails.
     */
    public String GetXmlAsString() {
        NodeList nodeList = doc.getChildNodes();
        int numChilds = nodeList.getLength();
        if (numChilds == 1) {
            try {
                return getStringFromNode(nodeList.item(0));
            } catch (java.io.IOException e) {
                LogUtil.e(TAG, "GetXmlAsString Error: " + e.getLocalizedMessage());
            }
        }

        return "";
    }

    // debug
    public void Print() {
        // Logs the same text GetXmlAsString would return; doc must be non-null.
        LogUtil.i(TAG, "Print: " + fileNamePath);

        NodeList nodeList = doc.getChildNodes();
        int numChilds = nodeList.getLength();
        if (numChilds == 1) {
            try {
                Node elem = nodeList.item(0);
                String str = getStringFromNode(elem);

                LogUtil.i(TAG, str);
            } catch (java.io.IOException e) {
                LogUtil.e(TAG, "Print Error: " + e.getLocalizedMessage());
            }
        }
    }


    // NorbeRaXmlIndexerHandler
    @Override
    public String CreateUID(String elemKey, ArrayList<String> parentNameList, ArrayList<String> parentValueList,
                            int UIDInstanceCount) {
        // Called back by NorbeRaXmlIndexer. The UID is the first parent value, so a non-null list
        // must not be empty; with no parent list it is the literal "end".
        if (parentValueList != null)
            return parentValueList.get(0);

        return "end";
    }
}
