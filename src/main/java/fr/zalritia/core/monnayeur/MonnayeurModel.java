package fr.zalritia.core.monnayeur;


public class MonnayeurModel {
}
