package fr.zalritia.core.model.mailing;


public class RCClientMailing {
}
