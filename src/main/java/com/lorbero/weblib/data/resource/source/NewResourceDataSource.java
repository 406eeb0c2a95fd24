/*
 * Reactive contract for a server-backed resource tree: reading folder trees and resource lists,
 * creating folders, renaming, reordering, deleting, copying and moving. Every call takes the
 * ServerInfo it targets. Reads return an Observable, folder creation returns a Single with the new
 * Resource, and changes return a Completable that signals only completion or an error.
 */
package com.lorbero.weblib.data.resource.source;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.resource.NewNode;
import com.lorbero.weblib.data.resource.Resource;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

public interface NewResourceDataSource {
    Observable<List<NewNode>> getTrees(int groupId, String accessToken, ServerInfo server);
	/**
	 * Overload that adds a root flag to the shorter form.
	 */
	Observable<List<NewNode>> getTrees(int groupId, String accessToken, boolean root, ServerInfo server);
	Observable<List<Resource>> getResourcesUnderFolder(Resource folder, ServerInfo server);

    /**
     * Results come back as a SparseArray, an int-keyed map of strings.
     */
    Observable<SparseArray<String>> getThumbnails(List<Resource> resources, ServerInfo server);

	Observable<List<Resource>> getResources(int groupId, String accessToken, int parentId, ServerInfo server);
	/**
	 * Each overload adds one flag to the one before it: first children, then hasThumbnail.
	 */
	Observable<List<Resource>> getResources(int groupId, String accessToken, int parentId, boolean children, ServerInfo server);
	Observable<List<Resource>> getResources(int groupId, String accessToken, int parentId, boolean children, boolean hasThumbnail, ServerInfo server);
	Single<Resource> createFolder(String parentKey, int groupId, int parentId, String name, ServerInfo server);

	Completable modifyResourceInfo(int resourceId, @NonNull String name, @NonNull String description, @NonNull ServerInfo server);
	Completable modifyResourcesOrder(List<Resource> resources, ServerInfo server);

	/**
	 * The onLocal flag is present only on this form; the two-argument overload omits it.
	 */
	Completable deleteResource(Resource resource, boolean onLocal, ServerInfo server);
	Completable deleteResource(Resource resource, ServerInfo server);

    Completable copyResource(int toGroupId, int toParentId, Resource resource, ServerInfo server);
    /**
     * The single and batch variants take the same target group and parent ids.
     */
    Completable copyResources(int toGroupId, int toParentId, List<Resource> resources, ServerInfo server);

    Completable moveResource(int toGroupId, int toParentId, Resource resource, ServerInfo server);
    Completable moveResources(int toGroupId, int toParentId, List<Resource> resources, ServerInfo server);
}
