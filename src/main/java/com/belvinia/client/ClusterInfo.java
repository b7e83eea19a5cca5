/*
 * Keeps a registry of server entries for eight service types, each in its own CopyOnWriteArrayList
 * so the list can be read while other threads change it. Each service has a getter that returns a
 * shuffled copy, plus add, remove and clear methods that change the registry list directly.
 * Callers may reorder or modify a copy without touching the registry. The class is a lazily
 * created singleton reached through getInstance, and reloadClusterInfo logs and calls
 * Master.initServer.
 */
package com.belvinia.client;

import com.belvinia.log.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClusterInfo {
	/**
	 * A copy-on-write list copies its array on every write, which suits lists that are read on
	 * each request and changed rarely.
	 */
	private List<RunningServer> userHosts= new CopyOnWriteArrayList<RunningServer>();
	private List<RunningServer> youKongHosts= new CopyOnWriteArrayList<RunningServer>();
	private List<RunningServer> recommendHosts= new CopyOnWriteArrayList<RunningServer>();
	private List<RunningServer> chouti_dataHosts= new CopyOnWriteArrayList<RunningServer>();
	private List<RunningServer> messageHosts= new CopyOnWriteArrayList<RunningServer>();
	private List<RunningServer> message_shortHosts= new CopyOnWriteArrayList<RunningServer>();
	private List<RunningServer> ios_pushHosts= new CopyOnWriteArrayList<RunningServer>();
	private List<RunningServer> payHosts= new CopyOnWriteArrayList<RunningServer>();
	
	
	/**
	 * Immutable shared empty list that cloneAndShuffle returns for a null source, so callers must
	 * not add to it.
	 */
	public List<RunningServer> EMPTY_HOSTS= Collections.emptyList();
	
	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private ClusterInfo (){}
	
	public List<RunningServer> getUserHosts() {
		// Returns a new shuffled copy on each call, so two calls may order the hosts differently
		// and spread first attempts across hosts.
		return cloneAndShuffle(userHosts);
	}
	

	public void addUserServer(RunningServer userServer) {
		userHosts.add(userServer);
	}

	public void removeUserServer(RunningServer userServer) {
		// Removes the first entry equal to the argument, as decided by RunningServer.equals.
		userHosts.remove(userServer);
	}
	
	public void clearUserServer() {
		userHosts.clear();
	}
	
	public List<RunningServer> getYouKongHosts() {
		return cloneAndShuffle(youKongHosts);
	}
	

	public void addYouKongServer(RunningServer userServer) {
		youKongHosts.add(userServer);
	}

	public void removeYouKongServer(RunningServer userServer) {
		youKongHosts.remove(userServer);
	}
	
	public void clearYouKongServer() {
		youKongHosts.clear();
	}
	
	public List<RunningServer> getChouti_dataHosts() {
		return cloneAndShuffle(chouti_dataHosts);
	}
	

	public void addChouti_dataServer(RunningServer chouti_dataServer) {
		chouti_dataHosts.add(chouti_dataServer);
	}

	public void removeChouti_dataServer(RunningServer chouti_dataServer) {
		chouti_dataHosts.remove(chouti_dataServer);
	}
	
	public void clearChouti_dataServer() {
		chouti_dataHosts.clear();
	}
	
	public List<RunningServer> getRecommendHosts() {
		return cloneAndShuffle(recommendHosts);
	}
	

	public void addRecommendServer(RunningServer recommendServer) {
		recommendHosts.add(recommendServer);
	}

	public void removeRecommendServer(RunningServer recommendServer) {
		recommendHosts.remove(recommendServer);
	}
	
	public void clearRecommendServer() {
		recommendHosts.clear();
	}
	
	public List<RunningServer> getMessageHosts() {
		return cloneAndShuffle(messageHosts);
	}
	

	public void addMessageServer(RunningServer messageServer) {
		messageHosts.add(messageServer);
	}

	public void removeMessageServer(RunningServer messageServer) {
		messageHosts.remove(messageServer);
	}
	
	public void clearMessageServer() {
		messageHosts.clear();
	}
	
	public List<RunningServer> getMessage_shortHosts() {
		return cloneAndShuffle(message_shortHosts);
	}
	

	public void addMessage_shortServer(RunningServer message_shortServer) {
		message_shortHosts.add(message_shortServer);
	}

	public void removeMessage_shortServer(RunningServer message_shortServer) {
		message_shortHosts.remove(message_shortServer);
	}
	
	public void clearMessage_shortServer() {
		message_shortHosts.clear();
	}
	
	public List<RunningServer> getIos_pushHosts() {
		return cloneAndShuffle(ios_pushHosts);
	}
	

	public void addIos_pushServer(RunningServer ios_pushServer) {
		ios_pushHosts.add(ios_pushServer);
	}

	public void removeIos_pushServer(RunningServer ios_pushServer) {
		ios_pushHosts.remove(ios_pushServer);
	}
	
	public void clearIos_pushServer() {
		ios_pushHosts.clear();
	}
	
	public List<RunningServer> getPayHosts() {
		return cloneAndShuffle(payHosts);
	}
	

	public void addPayServer(RunningServer payServer) {
		payHosts.add(payServer);
	}

	public void removePayServer(RunningServer payServer) {
		payHosts.remove(payServer);
	}
	
	public void clearPayServer() {
		payHosts.clear();
	}

	private static ClusterInfo clusterInfo;

	/**
	 * synchronized makes the lazy creation happen only once, even when first calls arrive
	 * concurrently.
	 */
	public static synchronized ClusterInfo getInstance() {
		if (clusterInfo == null)
			clusterInfo = new ClusterInfo();
		return clusterInfo;
	}
	
	private List<RunningServer> cloneAndShuffle(List<RunningServer> hosts) {
		List<RunningServer> result;
		if (hosts == null) {
			result = EMPTY_HOSTS;
		} else {
			// Copying takes a snapshot of the copy-on-write list, so the shuffle never reorders
			// the registry. For example, [A,B,C] may come back as [C,A,B].
			result = new ArrayList<RunningServer>(hosts);
			Collections.shuffle(result);
		}
		
		return result;
	}
	
	/**
	 * BasicClient calls this after a failed first round and when its request counter passes its
	 * limit.
	 */
	public void reloadClusterInfo(){
		LogUtils.writeLog("ClusterInfo", "reloadClusterInfo()");
		Master.initServer();
	}


}
