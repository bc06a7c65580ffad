package com.galdalio.clash.remote

/**
 * A typed slot for a remote service object (ChangeNodeTzActivity keeps one for IRemoteService).
 * The app only creates it.
 */
class Resource<T>
