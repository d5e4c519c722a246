// Stand-in for a GarnoTec Nexo logout answer.
package com.garnotec.nexo.logout;

public class LogoutNexoResponse {
}
