/*
 * Wraps an array of folder models as one top-level container.
 */
package com.dalvoza.restapi;

class FoldersModel
{
    public FolderModel[] folders;
}
