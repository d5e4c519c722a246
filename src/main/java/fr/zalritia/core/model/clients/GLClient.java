package fr.zalritia.core.model.clients;


public class GLClient extends LMBClient {
}
