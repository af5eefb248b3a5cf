package com.example.examplemod.client;

/**
 * Client chat handler, registered by ClientProxy on both buses (named only).
 */
public class ChatHexHandler {
}
