/*
 * Holds one project's data fetched from the remote API under a shared auth token, and finds IFC
 * model files by building, discipline and floor abbreviation. Callers first set the ProjectInfo,
 * then call retrieveProjectData, which loads the model infos, collects each model's changed file,
 * and loads discipline, building and floor metadata into maps keyed by abbreviation. Lookups turn
 * the three abbreviations into ids through those maps and compare them with each file's ids.
 * Single-file lookups first reduce the files to the highest version per model. Downloads and BCF
 * uploads create a new Resource or Report on each call, using the same token.
 */
package com.fenrevan.usecase.interactor;

import com.fenrevan.api.datatransfer.Element;
import com.fenrevan.api.datatransfer.ElementInfo;
import com.fenrevan.api.datatransfer.Group;
import com.fenrevan.api.datatransfer.GroupInfo;
import com.fenrevan.api.datatransfer.MetaDataDto;
import com.fenrevan.api.datatransfer.MetaDataDtoInfo;
import com.fenrevan.api.datatransfer.MetaDataDtoKind;
import com.fenrevan.api.datatransfer.Model;
import com.fenrevan.api.datatransfer.ModelFile;
import com.fenrevan.api.datatransfer.ModelFileInfo;
import com.fenrevan.api.datatransfer.ModelInfo;
import com.fenrevan.api.datatransfer.ProjectInfo;
import com.fenrevan.api.datatransfer.Report;
import com.fenrevan.api.datatransfer.Resource;
import com.fenrevan.util.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;

import okhttp3.ResponseBody;

public class ProjectData {

	/**
	 * Passed to every API helper this class creates, such as Model, MetaDataDto, Resource and
	 * Report, so all requests go out under the same token.
	 */
	private String m_authToken;
	/**
	 * Must be set through setProjectInfo before retrieveProjectData or any getter that reads the
	 * project's ids, name or version; until then those calls dereference null.
	 */
	private ProjectInfo m_projectInfo;
	
    /**
     * Replaced as a whole by retrieveModels; retrieveChangedModelFiles iterates its values, so it
     * must be loaded first.
     */
    private HashMap<Integer, ModelInfo> m_modelInfos;
    /**
     * File infos keyed by their own id; cleared and refilled on every retrieval, so entries from
     * an earlier project state do not linger.
     */
    private HashMap<String, ModelFileInfo> m_modelFileInfos;
    
	private HashMap<String, GroupInfo> m_groupInfos;
	private HashMap<String, ElementInfo> m_elementInfos;
	
	/**
	 * The three metadata maps are keyed by the strings callers pass as abbreviations, and the name
	 * getters return these same keys; each value supplies the id that model files reference.
	 */
	private HashMap<String, MetaDataDtoInfo> m_disciplineInfos;
	private HashMap<String, MetaDataDtoInfo> m_buildingInfos;
	private HashMap<String, MetaDataDtoInfo> m_floorInfos;

	public ProjectData(String authToken) {
		m_authToken = authToken;
	}
	
	public void setProjectInfo(ProjectInfo projectInfo) {
		m_projectInfo = projectInfo;
	}
	
	/**
	 * Order matters: retrieveModels fills m_modelInfos, which retrieveChangedModelFiles reads,
	 * while the metadata step needs only the project info. An IOException stops the sequence and
	 * leaves the later maps as they were.
	 */
	public void retrieveProjectData() throws IOException  {
		retrieveModels();
		retrieveChangedModelFiles();
		retrieveMetaDataDtos();
	}
	
	public String getProjectName() {
		return m_projectInfo.getName();
	}
	
	public String[] getModelIds() {
		return m_projectInfo.getModelIds().toArray(new String[0]);
	}
	
	public String[] getIssueIds() {
		return m_projectInfo.getIssueIds().toArray(new String[0]);
	}
	
	/**
	 * Valid only after retrieveProjectData; the order follows HashMap iteration and is not sorted.
	 */
	public String[] getBuildingNames() {
		return m_buildingInfos.keySet().toArray(new String[0]);	
	}
	
	public String[] getDisciplineNames() {
		return m_disciplineInfos.keySet().toArray(new String[0]);	
	}
	
	public String[] getFloorNames() {
		return m_floorInfos.keySet().toArray(new String[0]);	
	}
	
	/**
	 * The abbreviations are mapped to ids and compared with the building, discipline and floor ids
	 * of every known file, and all matches are streamed. getIfcFile picks only the latest version.
	 */
	public InputStream[] getIfcFiles(String buildingAc, String disciplineAc, String floorAc) throws IOException {
		String[] fileIds =  getIfcFileIds(buildingAc, disciplineAc, floorAc);
		return getIfcFileStreams(fileIds);
	}
	

	public InputStream getIfcFile(String buildingAc, String disciplineAc, String floorAc) throws IOException {
		// Uses only the newest file of the matching model; when nothing matches, a null file id is
		// passed on to the resource.
		Resource resource = new Resource(m_authToken);
		return resource.getIfcFile(getIfcFileId(buildingAc, disciplineAc, floorAc));	
	}
	
	public ResponseBody getBodyForIfcFile(String buildingAc, String disciplineAc, String floorAc) throws IOException {
		Resource resource = new Resource(m_authToken);
		return resource.getBodyForIfcFile(getIfcFileId(buildingAc, disciplineAc, floorAc));	
	}
	
	public void importBcfFile(byte[] file) throws IOException {
		Report report = new Report(m_authToken);
		// Uploads the raw BCF bytes under this project's id.
		report.uploadBcfFileToFenrevan(m_projectInfo.getId(), file);	
	}
	
	public String getId() {
		return m_projectInfo.getId();
	}
		
	public int getModelVersion(String buildingAcr, String disciplineAcr, String floorAcr) throws Exception {
		// Only the newest file per model is searched, so this is the highest stored version for
		// the three abbreviations; a missing model becomes a generic Exception, not a sentinel
		// value.
		ModelFileInfo modelFileInfo = getModelFile(buildingAcr, disciplineAcr, floorAcr);
		if (modelFileInfo == null) {
			throw new Exception ("The model does not exist.");
		} else { 
			return modelFileInfo.getVersion(); 
		}
	}
	
	public String getCreatedTime(String buildingAcr, String disciplineAcr, String floorAcr) throws Exception {
		// Same lookup as getModelVersion; the created time is returned as the string the file info
		// holds.
		ModelFileInfo modelFileInfo = getModelFile(buildingAcr, disciplineAcr, floorAcr);
		if (modelFileInfo == null) {
			throw new Exception ("The model does not exist.");
		} else { 
			return modelFileInfo.getCreatedTime(); 
		}
	}
	
	public int getVersion() {
		return m_projectInfo.getVersion();
	}
	
	private void retrieveModels() throws IOException {
		Model model = new Model(m_authToken);
		// All model ids are combined into one URI, so the model infos come from a single request.
		String uri = Utility.getUriFromIds(getModelIds());
		model.prepareAccessInfoForObjectData(uri);
		m_modelInfos = model.getModelInfos();
	}
	
	private void retrieveChangedModelFiles() throws IOException {
		// Created on the first retrieval and reused after that; clearing it drops the file infos
		// of the previous retrieval.
		if (m_modelFileInfos == null) {
			m_modelFileInfos = new HashMap<>();
		}
		m_modelFileInfos.clear();
		for (ModelInfo modelInfo : m_modelInfos.values()) {
			ModelFileInfo changedModelFileInfo = modelInfo.getChangedModelFile();
			// Models without a changed file add nothing, and keying by id merges the same file
			// when several models report it.
			if (changedModelFileInfo != null) {
				m_modelFileInfos.put(changedModelFileInfo.getId(), changedModelFileInfo);
			}
		}
	}
	
	

	
	private void retrieveMetaDataDtos() throws IOException {
		retrieveDisciplineDatas();
		retrieveBuildingDatas();
		retrieveFloorDatas();
	}
	
	private void retrieveDisciplineDatas() throws IOException {
		// Each metadata kind is fetched through one combined URI of its ids, and the resulting map
		// replaces the previous one.
		String[] disciplineIds = m_projectInfo.getDisciplineIds().toArray(new String[0]);
		String uri = Utility.getUriFromIds(disciplineIds);
		MetaDataDto metaDataDto = new MetaDataDto(m_authToken);
		metaDataDto.prepareMetaDataDtoForObjectData(uri, MetaDataDtoKind.DISCIPLINE);
		m_disciplineInfos = metaDataDto.getMetaDataInfos();
	}
	
	private void retrieveBuildingDatas() throws IOException {
		String[] buildingIds = m_projectInfo.getBuildingIds().toArray(new String[0]);
		String uri = Utility.getUriFromIds(buildingIds);
		MetaDataDto metaDataDto = new MetaDataDto(m_authToken);
		metaDataDto.prepareMetaDataDtoForObjectData(uri, MetaDataDtoKind.BUILDING);
		m_buildingInfos = metaDataDto.getMetaDataInfos();
	}
	
	private void retrieveFloorDatas() throws IOException {
		// Floor metadata is looked up through the project's layer ids.
		String[] floorIds = m_projectInfo.getLayerIds().toArray(new String[0]);
		String uri = Utility.getUriFromIds(floorIds);
		MetaDataDto metaDataDto = new MetaDataDto(m_authToken);
		metaDataDto.prepareMetaDataDtoForObjectData(uri, MetaDataDtoKind.FLOOR);
		m_floorInfos = metaDataDto.getMetaDataInfos();
	}
	

	private void retrieveModelFiles() throws IOException {
		ModelFile newModelFile = new ModelFile(m_authToken);
		// Gathered into a set so that a file id shared by several models is requested only once.
		HashSet<String> modelIds = new HashSet<>();
		for (ModelInfo modelData : m_modelInfos.values()) {
			HashSet<String> modelFileIds = modelData.getFileIds();
			modelIds.addAll(modelFileIds);
		}
		if (m_modelFileInfos == null) {
			m_modelFileInfos = new HashMap<>();
		}
		m_modelFileInfos.clear();
		String[] modelIdList = modelIds.toArray(new String[0]);
		// The ids become one or more URIs; each is fetched in turn, and its results are merged
		// into m_modelFileInfos by id.
		String[] uris = Utility.getUriArrayFromIds(modelIdList);
		for (String uri : uris) {
			newModelFile.prepareAccessInfoForObjectData(uri);
			ModelFileInfo[] newModelFileInfos = newModelFile.getModelFileInfos();
			addModelFileInfo(newModelFileInfos);
		}
	}
	
	private void addModelFileInfo(ModelFileInfo[] modelFileInfos) {
		for (ModelFileInfo modelFileInfo : modelFileInfos) {
			m_modelFileInfos.put(modelFileInfo.getId(), modelFileInfo);
		}
	}
	
	/**
	 * Follows the retrieveModelFiles pattern one level down: group ids come from the file infos
	 * loaded now, so that map must be filled first, and groups are keyed by global id.
	 */
	private void retrieveGroups() throws IOException {
		Group newGroup = new Group(m_authToken);
		HashSet<String> groupIds = new HashSet<>();
		for (ModelFileInfo modelFileInfo : m_modelFileInfos.values()) {
			HashSet<String> subGroupIds = modelFileInfo.getGroupIds();
			groupIds.addAll(subGroupIds);
		}
		if (m_groupInfos == null) {
			m_groupInfos = new HashMap<>();
		}
		m_groupInfos.clear();
		String[] groupIdList = groupIds.toArray(new String[0]);
		String[] uris = Utility.getUriArrayFromIds(groupIdList);
		for (String uri : uris) {
			newGroup.prepareAccessInfoForObjectData(uri);
			GroupInfo[] newGroupInfos = newGroup.getGroupInfos();
			addGroupInfos(newGroupInfos);
		}
	}
	
	private void addGroupInfos(GroupInfo[] groupInfos) {
		for (GroupInfo groupInfo : groupInfos) {
			m_groupInfos.put(groupInfo.getGlobalId(), groupInfo);
		}
	}
	
	private void retrieveElements() throws IOException {
		Element newElement = new Element(m_authToken);
		HashSet<String> elementIds = new HashSet<>();
		for (GroupInfo groupInfo : m_groupInfos.values()) {
			HashSet<String> subElementIds = groupInfo.getElementIds();
			// A group may report no element ids; a null set is skipped instead of being added.
			if (subElementIds != null) {
				elementIds.addAll(subElementIds);
			}
		}
		if (m_elementInfos == null) {
			m_elementInfos = new HashMap<>();
		}
		m_elementInfos.clear();
		String[] elementIdList = elementIds.toArray(new String[0]);
		String[] uris = Utility.getUriArrayFromIds(elementIdList);
		for (String uri : uris) {
			newElement.prepareAccessInfoForObjectData(uri);
			ElementInfo[] newElementInfos = newElement.getElementInfos();
			addElementInfos(newElementInfos);
		}
	}
	
	private void addElementInfos(ElementInfo[] elementInfos) {
		for (ElementInfo elementInfo : elementInfos) {
			m_elementInfos.put(elementInfo.getGlobalId(), elementInfo);
		}
	}

	/**
	 * Unlike getModelFile, this looks at every loaded file info, not only the newest per model,
	 * and the set removes duplicate file ids. For example, infos for versions 1 and 2 with
	 * matching building, discipline and floor ids give two file ids and so two streams.
	 */
	private String[] getIfcFileIds(String buildingAc, String disciplineAc, String floorAc) throws IOException {
		HashSet<String> fileIds = new HashSet<>();
		String buildingId = getIdFromMapByAbbreviation(buildingAc, m_buildingInfos);
		String disciplineId = getIdFromMapByAbbreviation(disciplineAc, m_disciplineInfos);
		String floorId = getIdFromMapByAbbreviation(floorAc, m_floorInfos);
		for (ModelFileInfo modelFileInfo : m_modelFileInfos.values()) {
			if (buildingId.equals(modelFileInfo.getBuildingId())
					&& disciplineId.equals(modelFileInfo.getDisciplineId())
					&& floorId.equals(modelFileInfo.getFloorId())) {
				fileIds.add(modelFileInfo.getFileId());
			}
		}
		// An empty result is an error, and the message carries the whole file map as text.
		if (fileIds.size()==0) {
			throw new IOException("There is no ifc file."+m_modelFileInfos.toString());
		}
		return fileIds.toArray(new String[0]);
	}

	private InputStream[] getIfcFileStreams(String[] fileIds) throws IOException {
		int numberOfFiles = fileIds.length;
		InputStream[] ifcFileStreams = new InputStream[numberOfFiles];
		Resource resource = new Resource(m_authToken);
		// Streams are opened in the same order as fileIds, all through one Resource.
		for (int i =0; i < numberOfFiles; i++) {
			ifcFileStreams[i] = resource.getIfcFile(fileIds[i]);
		}
		return ifcFileStreams;
	}
	
	private String getIfcFileId(String buildingAc, String disciplineAc, String floorAc) {
		ModelFileInfo modelFileInfo = getModelFile(buildingAc, disciplineAc, floorAc);
		if (modelFileInfo != null) {
			return modelFileInfo.getFileId();
		} else {
			return null;
		}
	}

	private ModelFileInfo getModelFile(String buildingAc, String disciplineAc, String floorAc) {
		// Scans only the newest file per model and returns the first one whose building,
		// discipline and floor ids all match.
		for (ModelFileInfo modelFileInfo : getLastModelFiles()) {
			String buildingId = getIdFromMapByAbbreviation(buildingAc, m_buildingInfos);
			String disciplineId = getIdFromMapByAbbreviation(disciplineAc, m_disciplineInfos);
			String floorId = getIdFromMapByAbbreviation(floorAc, m_floorInfos);
			if (buildingId.equals(modelFileInfo.getBuildingId())
					&& disciplineId.equals(modelFileInfo.getDisciplineId())
					&& floorId.equals(modelFileInfo.getFloorId())) {
				return modelFileInfo;
			}
		}
		return null;		
	}
	
	/**
	 * An unknown abbreviation yields an empty id instead of null, so callers can call equals on
	 * the result without a null check.
	 */
	private String getIdFromMapByAbbreviation(String abbreviation, HashMap<String, MetaDataDtoInfo> infoMap) {
		if (infoMap.containsKey(abbreviation)) {
			return infoMap.get(abbreviation).getId();
		} else {
			return "";
		}
	}
	
	private HashSet<ModelFileInfo> getLastModelFiles() {
		// Null until a retrieval has filled the file map.
		if (m_modelFileInfos == null) {
			return null;
		} else {
			HashSet<ModelFileInfo> modelfiles = new HashSet<>();
			for (ModelFileInfo modelFileInfo : m_modelFileInfos.values()) {
				insertLastModelFile(modelFileInfo, modelfiles);
			}
			return modelfiles;
		}
	}
	
	/**
	 * Keeps at most one file per model, the one with the highest version. Example: the set holds a
	 * v2 file and a v3 file of the same model arrives, so v2 is removed and v3 added; a v1 file
	 * that arrives later is not inserted.
	 */
	private void insertLastModelFile(ModelFileInfo modelFileInfo, HashSet<ModelFileInfo> modelfiles) {
		boolean insert = true;
		for (ModelFileInfo prospect : modelfiles) {
			if (prospect.equalsModel(modelFileInfo)) {
				if (prospect.getVersion() < modelFileInfo.getVersion()) {
					// Breaking right after the removal leaves the loop, so the set is not iterated
					// again once it has changed; insert stays true, so the newer file takes the
					// removed file's place.
					modelfiles.remove(prospect);
					break;
				} else {
					// An equal or higher stored version wins, so with equal versions the file seen
					// first stays.
					insert = false;
				}
			}
		}
		if (insert) {
			modelfiles.add(modelFileInfo);
		}
	}
}
