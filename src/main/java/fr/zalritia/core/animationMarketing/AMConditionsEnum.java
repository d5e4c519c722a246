package fr.zalritia.core.animationMarketing;


public enum AMConditionsEnum {
}
