// regras.js: o motor do WelvoTo. Recebe o documento (texto de dados.json) e devolve
// sempre texto JSON: as vistas, os documentos novos ({dados}) e os erros ({erro}).
// Corre em V8 (telemóvel) e em Rhino 1.9.2: sem class, sem parâmetros "...resto",
// sem Intl. Estado entre chamadas: só o armazém (TC.armazem / TC.restaurar).

var TC = {};
var lingua = 'pt';   // língua dos textos, mandada por TC.lingua
var loja = {};       // o armazém: o único estado que sobrevive entre chamadas

// ── Base ─────────────────────────────────────────────────────────────

TC.lingua = function (l) { lingua = l || 'pt'; return JSON.stringify(lingua); };
TC.armazem = function () { return JSON.stringify(loja); };
TC.restaurar = function (texto) {
  try { let o = JSON.parse(texto); if (o && typeof o === 'object') loja = o; } catch (e) {}
  return 'null';
};

// t(chave, a0, a1…): texto do catálogo na língua atual (senão pt, senão a chave), com {0}, {1}… trocados.
function t(chave) {
  let l = TEXTOS[lingua] || TEXTOS.pt;
  let s = l[chave] != null ? l[chave] : TEXTOS.pt[chave] != null ? TEXTOS.pt[chave] : chave;
  for (let i = 1; i < arguments.length; i++) s = s.split('{' + (i - 1) + '}').join(String(arguments[i]));
  return s;
}

// ler(documento): o documento como objeto (aceita texto ou objeto; texto estragado dá {}).
function ler(documento) {
  if (documento && typeof documento === 'object') return documento;
  try { let o = JSON.parse(documento || '{}'); return o && typeof o === 'object' && !Array.isArray(o) ? o : {}; } catch (e) { return {}; }
}

// comDados(doc, extra): a resposta que leva o documento inteiro novo ({dados, …extra}).
function comDados(doc, extra) { return JSON.stringify(Object.assign({dados: doc}, extra || {})); }

// erro(chave, …): a resposta de validação {erro: texto}.
function erro() { return JSON.stringify({erro: t.apply(null, arguments)}); }

// uuid(): id único das linhas dos arrays do documento (Juntar.kt junta as linhas pelo id).
function uuid() {
  return 'xxxxxxxx-xxxx-4xxx-yxxx-xxxxxxxxxxxx'.replace(/[xy]/g, c => {
    let r = Math.random() * 16 | 0;
    return (c === 'x' ? r : (r & 3 | 8)).toString(16);
  });
}

// registos(doc): o array dos registos de atividade, criado se faltar.
// Linha: {id, tipo, inicio: ms, fim: ms|null (null = a decorrer), local?, pais?, nota?, posicao?}.
function registos(doc) { if (!Array.isArray(doc.registos)) doc.registos = []; return doc.registos; }

// ── Datas e números (na hora local do aparelho / da JVM) ─────────────

const MIN = 60000, H = 60 * MIN, DIA = 24 * H;

function p2(n) { return String(n).padStart(2, '0'); }
// inicioDia(ms): meia-noite local desse dia.
function inicioDia(ms) { const d = new Date(ms); d.setHours(0, 0, 0, 0); return d.getTime(); }
// somarDias(ms, n): o mesmo relógio local n dias depois (certo nas mudanças de hora).
function somarDias(ms, n) { const d = new Date(ms); d.setDate(d.getDate() + n); return d.getTime(); }
// inicioSemana(ms): segunda-feira 00:00 local da semana (a semana fixa do Reg. 561/2006, art. 4.º, al. i).
function inicioSemana(ms) { const d = new Date(inicioDia(ms)); return somarDias(d.getTime(), -((d.getDay() + 6) % 7)); }
// iso(ms): "aaaa-mm-dd" local; deIso(texto): meia-noite local desse dia (ou null).
function iso(ms) { const d = new Date(ms); return d.getFullYear() + '-' + p2(d.getMonth() + 1) + '-' + p2(d.getDate()); }
function deIso(s) {
  let m = /^(\d{4})-(\d{2})-(\d{2})/.exec(s || '');
  return m ? new Date(+m[1], +m[2] - 1, +m[3]).getTime() : null;
}
// dur(ms): duração "4 h 30" (horas e minutos; "0 h 45" abaixo de uma hora).
function dur(ms) { const m = Math.floor(Math.abs(ms) / MIN); return t('_dur', Math.floor(m / 60), p2(m % 60)); }
// hora(ms): "14:05"; data(ms): "14/07/2025"; dataCurta(ms): "14/07".
function hora(ms) { const d = new Date(ms); return p2(d.getHours()) + ':' + p2(d.getMinutes()); }
function data(ms) { const d = new Date(ms); return t('_data', p2(d.getDate()), p2(d.getMonth() + 1), d.getFullYear()); }
function dataCurta(ms) { const d = new Date(ms); return t('_data_curta', p2(d.getDate()), p2(d.getMonth() + 1)); }
// quando(ms, agora): hora com o dia quando não é hoje: "14:05", "amanhã, 06:00", "qua., 06:00", "21/07, 06:00".
function quando(ms, agora) {
  let dd = Math.round((inicioDia(ms) - inicioDia(agora)) / DIA), h = hora(ms);
  if (dd === 0) return h;
  let dia = dd === 1 ? t('_amanha') : dd === -1 ? t('_ontem')
    : dd > 1 && dd < 7 ? t('_dias_semana').split('|')[new Date(ms).getDay()] : dataCurta(ms);
  return t('_dia_hora', dia, h);
}
// numero(x, casas): número com a vírgula e os milhares da língua.
function numero(x, casas = 0) {
  let p = Math.abs(x).toFixed(casas).split('.');
  let int = p[0].replace(/\B(?=(\d{3})+(?!\d))/g, t('_milhar'));
  return (x < 0 ? '-' : '') + int + (p[1] ? t('_decimal') + p[1] : '');
}

// ── Regras: Reg. (CE) 561/2006 e Diretiva 2002/15/CE ─────────────────

const TIPOS = ['conducao', 'outro_trabalho', 'disponibilidade', 'pausa', 'repouso'];
const REPOUSO = ['pausa', 'repouso', 'descanso'];     // sem trabalho ('descanso' = tempo sem registo)
const TRABALHO = ['conducao', 'outro_trabalho'];      // tempo de trabalho (Dir. 2002/15, art. 3.º, al. a)
const SEGUIDA = 4.5 * H;                              // condução antes da pausa (art. 7.º)
const NOITE_FIM = 5;                                  // período noturno 00:00–05:00 (Dir. 2002/15, art. 3.º, al. k)

// servicoEm(doc, ms): o serviço de passageiros em curso nesse momento ('passageiros_regular' |
// 'passageiros_ocasional'), escolhido em TC.servico (doc.servicos) ou o do perfil; null = mercadorias.
function servicoEm(doc, ms) {
  let tipo = (doc.perfil || {}).tipo_transporte;
  if (tipo !== 'passageiros_regular' && tipo !== 'passageiros_ocasional') return null;
  let s = null;
  for (let x of (Array.isArray(doc.servicos) ? doc.servicos : [])) if (x.desde <= ms && (!s || x.desde >= s.desde)) s = x;
  return s ? s.tipo : tipo;
}

// foraDo561(doc, ms): linha regular de passageiros até 50 km: fora do Reg. 561/2006 (art. 3.º, al. a).
function foraDo561(doc, ms) { return servicoEm(doc, ms) === 'passageiros_regular' && (doc.perfil || {}).linha_curta === true; }

// linhaTempo(regs, agora): os registos por ordem, sem sobreposições, cortados em agora, com os buracos
// preenchidos como 'descanso'. Cada intervalo: {tipo, ini, fim, id?, aberto (chega a agora)}.
function linhaTempo(regs, agora) {
  let rs = regs.filter(r => r && TIPOS.includes(r.tipo) && typeof r.inicio === 'number' && r.inicio < agora)
    .sort((a, b) => a.inicio - b.inicio);
  let out = [];
  let fimAnt = null;
  rs.forEach((r, i) => {
    let seguinte = rs[i + 1] ? rs[i + 1].inicio : agora;
    let ini = r.inicio;
    let fim = Math.min(r.fim == null ? seguinte : r.fim, agora);
    if (fimAnt != null && ini < fimAnt) ini = fimAnt;
    if (fim <= ini) return;
    if (fimAnt != null && ini > fimAnt) out.push({tipo: 'descanso', ini: fimAnt, fim: ini, aberto: false});
    out.push({tipo: r.tipo, ini, fim, id: r.id, aberto: fim === agora});
    fimAnt = fim;
  });
  if (fimAnt != null && fimAnt < agora) out.push({tipo: 'descanso', ini: fimAnt, fim: agora, aberto: true});
  return out;
}

// paragens(lt, conta): os blocos seguidos de intervalos cujo tipo conta(tipo) aceita, juntos num só:
// [{ini, fim, aberto, tipos}], pela ordem.
function paragens(lt, conta) {
  let out = [];
  let cur = null;
  for (let a of lt) {
    if (!conta(a.tipo)) { cur = null; continue; }
    if (cur && cur.fim === a.ini) { cur.fim = a.fim; cur.aberto = a.aberto; cur.tipos.push(a.tipo); }
    else out.push(cur = {ini: a.ini, fim: a.fim, aberto: a.aberto, tipos: [a.tipo]});
  }
  return out;
}

// noturno(a, b): o intervalo [a, b] toca o período noturno de algum dia.
function noturno(a, b) {
  for (let d = inicioDia(a); d < b; d = somarDias(d, 1)) if (a < d + NOITE_FIM * H) return true;
  return false;
}

// nivel(resta, aviso, forte): o nível de um limite pelo tempo que falta: 'excedido' (passou),
// 'forte' (até `forte`), 'aviso' (até `aviso`) ou ''. São os níveis que a interface pinta.
function nivel(resta, aviso = 30 * MIN, forte = 10 * MIN) {
  return resta < 0 ? 'excedido' : resta <= forte ? 'forte' : resta <= aviso ? 'aviso' : '';
}
const PESO = {'': 0, aviso: 1, forte: 2, excedido: 3};

// medidor(rotulo, feito, limite, fonte, nota, aviso, forte): uma linha Medidor (VistaTempos/VistaSemana).
function medidor(rotulo, feito, limite, fonte = '', nota = '', aviso, forte) {
  let resta = limite - feito, nv = nivel(resta, aviso, forte);
  return {rotulo, valor: dur(feito), total: t('instr_de', dur(limite)), parte: limite ? feito / limite : 0,
    nivel: nv, nivelNota: nv, nota: nota || t(resta < 0 ? 'medidor_passou' : 'medidor_faltam', dur(resta)), fonte};
}

// analisar(doc, agora, regs, dupla, desde): as contas todas, feitas uma vez, sobre os registos (os do
// documento quando regs é null; em equipa quando dupla, senão perfil.em_dupla) que acabam depois de
// `desde` (por omissão 18 semanas antes: chega para a média de 17 semanas, os 90 h e as compensações). Devolve:
//  lt            linha do tempo (linhaTempo)
//  jornadas      [{ini, fim|null, prazo (fim da janela de 24 h/30 h), conducao, trabalho, disponibilidade,
//                  pausas (≥15 min), noite, alargada (n.º na semana se > 9 h), parte1,
//                  repouso: {ini, fim, dur, tipo: regular|reduzido|fracionado|equipa|semanal, dentro, tarde, aberto, n}}]
//  semanais      [{ini, fim, dur, regular, aberto, intervalo, divida, prazoComp, pagoEm}]
//  semanas       {inicioSemana: {ini, conducao, trabalho, alargadas}}
//  infracoes     [{regra, quando}] (condução seguida acima do limite)
//  e o estado de agora: seguida, dia, semana, rd, rs, dividas, trab, parada, livre (ver o fim da função).
function analisar(doc, agora, regs, dupla, desde) {
  let perfil = doc.perfil || {};
  if (dupla == null) dupla = perfil.em_dupla === true;
  if (desde == null) desde = somarDias(inicioSemana(agora), -18 * 7);
  let lt = linhaTempo((regs || registos(doc)).filter(r => r && (r.fim == null || r.fim > desde)), agora);
  let inicio = lt.length ? lt[0].ini : agora;
  let ocasional = servicoEm(doc, agora) === 'passageiros_ocasional';
  let A = {agora, dupla, lt, vazio: !lt.length, fora: foraDo561(doc, agora), ocasional,
    jornadas: [], semanais: [], semanas: {}, infracoes: []};
  let ult = lt[lt.length - 1];
  A.tipo = ult && ult.aberto && ult.tipo !== 'descanso' ? ult.tipo : null;

  // Pausa (art. 7.º): 45 min, ou 15 + 30, depois de 4 h 30 de condução. Em equipa a disponibilidade
  // ao lado do condutor também conta (art. 7.º, 3.º parágrafo).
  let contaPausa = tp => REPOUSO.includes(tp) || (dupla && tp === 'disponibilidade');
  let pb = paragens(lt, contaPausa);
  let seg = 0, p1 = false, antes = null, k = 0;
  for (let a of lt) {
    if (contaPausa(a.tipo)) {
      let p = pb[k];
      if (!p || p.ini !== a.ini) continue;
      k++;
      if (p.aberto) antes = {seg, p1, p};
      let L = p.fim - p.ini;
      if (L >= 45 * MIN || (p1 && L >= 30 * MIN)) { seg = 0; p1 = false; } else if (L >= 15 * MIN) p1 = true;
    } else if (a.tipo === 'conducao') {
      if (seg <= SEGUIDA && seg + a.fim - a.ini > SEGUIDA) A.infracoes.push({regra: 'seguida', quando: a.ini + SEGUIDA - seg});
      seg += a.fim - a.ini;
    }
  }
  // Com a derrogação dos 12 dias, entre as 22:00 e as 06:00 a condução seguida é 3 h (art. 8.º, n.º 6-A).
  let h = new Date(agora).getHours();
  let noite12 = ocasional && !dupla && (h >= 22 || h < 6);
  A.seguida = {feito: seg, p1, limite: noite12 ? 3 * H : SEGUIDA, noite: noite12, pausa: null};
  if (antes) {
    let L = agora - antes.p.ini, alvo = antes.p1 ? 30 * MIN : 45 * MIN;
    A.seguida.pausa = {ini: antes.p.ini, dur: L, alvo, feita: L >= alvo};
    if (!A.seguida.pausa.feita) { A.seguida.feito = antes.seg; A.seguida.p1 = antes.p1 || L >= 15 * MIN; }
  }

  // Trabalho seguido (Dir. 2002/15, art. 5.º): conta desde a última pausa de 15 min.
  let pr = paragens(lt, tp => REPOUSO.includes(tp));
  let trab = 0;
  k = 0;
  for (let a of lt) {
    if (REPOUSO.includes(a.tipo)) { let p = pr[k]; if (p && p.ini === a.ini) { k++; if (p.fim - p.ini >= 15 * MIN) trab = 0; } }
    else if (TRABALHO.includes(a.tipo)) trab += a.fim - a.ini;
  }

  // Jornadas e repousos (art. 8.º): o repouso diário acaba a jornada se couber na janela de 24 h
  // (30 h em equipa) contada do fim do repouso anterior; ≥ 11 h dentro dela = regular, 9–11 h = reduzido,
  // 3 h + 9 h = fracionado; ≥ 24 h = repouso semanal (≥ 45 h regular).
  // O repouso antes do primeiro registo só conta como semanal se o condutor o disse (TC.semanal: doc.semanal).
  let T0 = inicio, parte1 = false, reduz = 0, ultSem = {fim: inicio, regular: true, intervalo: 0,
    inicial: !(doc.semanal && doc.semanal.sim === true && doc.semanal.ate === inicio)};
  for (let b of pr) {
    let L = b.fim - b.ini;
    if (b.ini <= T0) {   // o registo começa com um repouso: só marca o início
      if (L >= 24 * H) ultSem = {fim: b.fim, regular: L >= 45 * H, intervalo: 0};
      T0 = b.fim;
      continue;
    }
    let W = T0 + (dupla ? 30 : 24) * H, dentro = Math.max(0, Math.min(b.fim, W) - b.ini), tarde = dentro < 9 * H;
    let tipo;
    if (L >= 24 * H) tipo = 'semanal';
    else if (L < 9 * H) { if (L >= 3 * H && !b.aberto) parte1 = true; continue; }
    else if (dupla) tipo = 'equipa';
    else if (parte1) tipo = 'fracionado';
    else if (dentro >= 11 * H || (tarde && L >= 11 * H)) tipo = 'regular';
    else tipo = 'reduzido';
    let j = {ini: T0, fim: b.ini, prazo: W, parte1, repouso: {ini: b.ini, fim: b.fim, dur: L, tipo, dentro, tarde, aberto: b.aberto}};
    A.jornadas.push(j);
    if (tipo === 'semanal') {
      let s = {ini: b.ini, fim: b.fim, dur: L, regular: L >= 45 * H, aberto: b.aberto, intervalo: b.ini - ultSem.fim,
        divida: Math.max(0, 45 * H - L), anterior: ultSem};
      if (s.divida) s.prazoComp = somarDias(inicioSemana(b.ini), 28);   // até ao fim da 3.ª semana seguinte
      A.semanais.push(s);
      ultSem = s;
      reduz = 0;
    } else if (tipo === 'reduzido') j.repouso.n = ++reduz;
    T0 = b.fim;
    parte1 = false;
  }
  if (T0 < agora || !A.jornadas.length) A.jornadas.push({ini: T0, fim: null, prazo: T0 + (dupla ? 30 : 24) * H, parte1, repouso: null});

  // Somas por jornada (uma passagem, as duas listas vêm por ordem).
  let i = 0, q = 0;
  for (let j of A.jornadas) {
    let fim = j.fim == null ? agora : j.fim;
    Object.assign(j, {conducao: 0, trabalho: 0, disponibilidade: 0, pausas: 0, noite: false, alargada: 0});
    while (i < lt.length && lt[i].fim <= j.ini) i++;
    for (let x = i; x < lt.length && lt[x].ini < fim; x++) {
      let a = lt[x], a0 = Math.max(a.ini, j.ini), a1 = Math.min(a.fim, fim);
      if (a.tipo === 'conducao') j.conducao += a1 - a0;
      if (TRABALHO.includes(a.tipo)) { j.trabalho += a1 - a0; j.noite = j.noite || noturno(a0, a1); }
      else if (a.tipo === 'disponibilidade') j.disponibilidade += a1 - a0;
    }
    while (q < pr.length && pr[q].ini < j.ini) q++;
    for (let x = q; x < pr.length && pr[x].fim <= fim; x++) if (pr[x].fim - pr[x].ini >= 15 * MIN) j.pausas += pr[x].fim - pr[x].ini;
  }

  // Semanas fixas: condução (art. 6.º, n.os 2 e 3), trabalho (Dir. 2002/15, art. 4.º), dias alargados a 10 h.
  let semana = s => A.semanas[s] || (A.semanas[s] = {ini: s, conducao: 0, trabalho: 0, alargadas: 0});
  for (let a of lt) {
    if (!TRABALHO.includes(a.tipo)) continue;
    for (let x = a.ini; x < a.fim;) {
      let s = inicioSemana(x), e = Math.min(a.fim, somarDias(s, 7)), w = semana(s);
      if (a.tipo === 'conducao') w.conducao += e - x;
      w.trabalho += e - x;
      x = e;
    }
  }
  for (let j of A.jornadas) if (j.conducao > 9 * H) j.alargada = ++semana(inicioSemana(j.ini)).alargadas;

  // Compensação de cada semanal reduzido: em bloco, colada a um repouso ≥ 9 h (art. 8.º, n.os 6 e 7).
  for (let b of pr) {
    let L = b.fim - b.ini;
    if (b.aberto || L < 9 * H) continue;
    let extra = L >= 45 * H ? L - 45 * H : L >= 24 * H ? 0 : L >= 11 * H ? L - 11 * H : 0;
    let s = A.semanais.find(x => x.divida && !x.aberto && !x.pagoEm && x.fim <= b.ini && x.divida <= extra);
    if (s) s.pagoEm = b.fim;
  }
  A.dividas = A.semanais.filter(s => s.divida && !s.aberto && !s.pagoEm);

  // ── Estado de agora ──
  let jA = A.jornadas[A.jornadas.length - 1];
  let emRd = jA.fim != null;   // num repouso que já conta como diário/semanal
  A.jornada = jA;
  let sA = semana(inicioSemana(agora)), sP = semana(inicioSemana(somarDias(agora, -7)));
  let alarg = emRd ? sA.alargadas : semana(inicioSemana(jA.ini)).alargadas - (jA.alargada ? 1 : 0);
  let podeAlargar = jA.alargada && !emRd ? jA.alargada <= 2 : alarg < 2;
  // Condução diária: 9 h, 10 h até duas vezes por semana (art. 6.º, n.º 1).
  A.dia = {feito: emRd ? 0 : jA.conducao, limite: podeAlargar ? 10 * H : 9 * H, alargadas: alarg, podeAlargar};
  // Condução semanal 56 h e em duas semanas seguidas 90 h (art. 6.º, n.os 2 e 3).
  A.semana = {feito: sA.conducao, anterior: sP.conducao, livre56: 56 * H - sA.conducao, livre90: 90 * H - sP.conducao - sA.conducao};
  A.semana.livre = Math.min(A.semana.livre56, A.semana.livre90);
  A.semana.por90 = A.semana.livre90 < A.semana.livre56;

  // Repouso diário a cumprir nesta jornada.
  let rd = {emRepouso: emRd, reduzidos: reduz, reduzLivres: Math.max(0, 3 - reduz)};
  if (!emRd) {
    rd.tipo = dupla ? 'equipa' : jA.parte1 ? 'fracionado' : 'regular';
    rd.dur = rd.tipo === 'regular' ? 11 * H : 9 * H;
    rd.janela = jA.prazo;
    rd.inicio = jA.prazo - rd.dur;                                            // começar até aqui: conta inteiro
    if (rd.tipo === 'regular' && rd.reduzLivres) rd.inicioReduzido = jA.prazo - 9 * H;   // ou reduzido até aqui
    rd.prazo = rd.inicioReduzido || rd.inicio;
  }
  A.rd = rd;

  // Repouso semanal: começa até 6 períodos de 24 h depois do fim do anterior (12 no serviço ocasional,
  // art. 8.º, n.º 6-A); depois de um reduzido, o seguinte tem de ser regular; depois dos 12 dias, 45 h + 24 h.
  let sAb = A.semanais.length && A.semanais[A.semanais.length - 1].aberto ? A.semanais[A.semanais.length - 1] : null;
  let base = sAb ? sAb.anterior : ultSem;
  let rs = {emRepouso: !!sAb, dias: ocasional && base.regular ? 12 : 6, conhecido: !base.inicial};
  rs.prazo = base.fim + rs.dias * DIA;
  rs.minimo = ocasional && base.intervalo > 6 * DIA + H ? 69 * H : base.regular ? 24 * H : 45 * H;
  rs.apos12 = rs.minimo === 69 * H;
  A.rs = rs;

  // Tempo de trabalho (Dir. 2002/15): seguido ≤ 6 h; pausas 30/45 min; 60 h na semana, média 48 h
  // (17 semanas); com trabalho noturno ≤ 10 h por jornada.
  let semanasMedia = [];
  for (let s = inicioSemana(agora), n = 0; n < 17 && s >= inicioSemana(inicio); s = somarDias(s, -7), n++) semanasMedia.push(semana(s).trabalho);
  A.trab = {seguido: trab, dia: emRd ? 0 : jA.trabalho, pausas: emRd ? 0 : jA.pausas, noite: !emRd && jA.noite,
    semana: sA.trabalho, media: semanasMedia.reduce((x, y) => x + y, 0) / semanasMedia.length, nSemanas: semanasMedia.length};

  // A paragem em curso (pausa ou repouso) e o seu alvo.
  let pA = pr.length && pr[pr.length - 1].aberto ? pr[pr.length - 1] : null;
  if (pA) {
    let L = agora - pA.ini;
    let repouso = A.tipo === 'repouso' || L >= 3 * H || (A.tipo == null && L >= 45 * MIN);
    let alvo, tipo;
    if (!repouso) { tipo = 'pausa'; alvo = A.seguida.pausa ? A.seguida.pausa.alvo : 45 * MIN; }
    else if (L >= 24 * H) { tipo = 'semanal'; alvo = rs.minimo; }
    else { tipo = dupla ? 'equipa' : jA.parte1 ? 'fracionado' : 'diario'; alvo = tipo === 'diario' ? 11 * H : 9 * H; }
    A.parada = {ini: pA.ini, dur: L, modo: repouso ? 'repouso' : 'pausa', tipo, alvo, feita: L >= alvo,
      reduzido: emRd && jA.repouso.tipo === 'reduzido'};
  } else A.parada = null;

  // Quanto pode ainda conduzir agora, e o que o limita.
  let livres = [['pausa', A.seguida.pausa && A.seguida.pausa.feita ? A.seguida.limite : A.seguida.limite - A.seguida.feito],
    ['dia', A.dia.limite - A.dia.feito], ['semana', A.semana.livre]];
  if (!emRd) livres.push(['rd_' + (rd.prazo === rd.inicioReduzido ? 'reduzido' : rd.tipo), rd.prazo - agora]);
  if (!sAb && rs.conhecido) livres.push(['rs', rs.prazo - agora]);
  livres.sort((x, y) => x[1] - y[1]);
  A.livre = {dur: livres[0][1], por: livres[0][0]};
  return A;
}

// ── Vistas: textos a partir da análise ───────────────────────────────

const FONTE = {pausa: 'fonte_art7', dia: 'fonte_art6_1', semana: 'fonte_art6_2', duas: 'fonte_art6_3',
  rd_regular: 'fonte_art8_2', rd_reduzido: 'fonte_art8_2a', rd_fracionado: 'fonte_art8_2', rd_equipa: 'fonte_art8_5',
  rs: 'fonte_art8_6', rs12: 'fonte_art8_6a', comp: 'fonte_art8_6', reduzidos: 'fonte_art8_4',
  trab_seguido: 'fonte_d15_art5', trab_semana: 'fonte_d15_art4', trab_noite: 'fonte_d15_art7'};

// alertas(A): os avisos de agora, do mais grave para o menos: [{regra, nivel, titulo, texto, fonte}].
function alertas(A) {
  let ag = A.agora, out = [];
  let add = (regra, nv, chave, fonte, a0, a1) => {
    if (nv) out.push({regra, nivel: nv, titulo: t('nivel_' + nv), texto: t(chave + (nv === 'excedido' ? '_excedido' : ''), a0, a1), fonte: t(fonte)});
  };
  if (A.vazio) return out;
  if (A.fora) {
    out.push({regra: 'fora', nivel: '', titulo: t('alerta_fora_561_titulo'), texto: t('alerta_fora_561'), fonte: t('fonte_art3_a')});
    return out;
  }
  let s = A.seguida, resta = s.limite - s.feito, nS = nivel(resta);
  if (!(A.parada && nS !== 'excedido') && (s.feito > 0 || A.tipo === 'conducao')) {
    add('seguida', nS, s.noite ? 'alerta_seguida_noturna' : s.p1 ? 'alerta_seguida_parte' : 'alerta_seguida', A.dupla ? 'fonte_art7_3' : 'fonte_art7', dur(Math.abs(resta)), dur(s.limite));
  }
  let d = A.dia;
  if (d.feito > 0) {
    let nv = nivel(d.limite - d.feito, 30 * MIN, 15 * MIN) || (d.feito > 9 * H ? 'aviso' : '');
    add('dia', nv, 'alerta_dia', 'fonte_art6_1', dur(Math.abs(d.limite - d.feito)), String(Math.max(0, 2 - d.alargadas - (d.feito > 9 * H ? 1 : 0))));
  }
  let w = A.semana;
  add('semana', nivel(w.livre, 3 * H, H), 'alerta_semana', w.por90 ? 'fonte_art6_3' : 'fonte_art6_2', dur(Math.abs(w.livre)), w.por90 ? '90 h' : '56 h');
  let rd = A.rd;
  if (!rd.emRepouso && !(A.parada && A.parada.modo === 'repouso')) {
    if (rd.inicioReduzido && ag > rd.inicio) {
      let nv = nivel(rd.inicioReduzido - ag, 30 * MIN, 10 * MIN);
      if (nv === 'excedido') add('rd', nv, 'alerta_repouso_diario', 'fonte_art8_2', dur(ag - rd.prazo));
      else add('rd', nv || 'aviso', 'alerta_repouso_diario_25h', 'fonte_art8_2a', quando(rd.inicioReduzido, ag));
    } else add('rd', nivel(rd.inicio - ag, H, 15 * MIN), 'alerta_repouso_diario', A.dupla ? 'fonte_art8_5' : 'fonte_art8_2',
      rd.inicio < ag ? dur(ag - rd.inicio) : quando(rd.inicio, ag));
    if (rd.reduzidos > 3) add('reduzidos', 'excedido', 'alerta_repouso_diario_25h', 'fonte_art8_4', String(rd.reduzidos));
  }
  let rs = A.rs;
  if (!rs.emRepouso && rs.conhecido) {
    add('rs', nivel(rs.prazo - ag, 12 * H, 2 * H), rs.dias === 12 ? 'alerta_repouso_semanal_12dias' : 'alerta_repouso_semanal',
      rs.dias === 12 ? 'fonte_art8_6a' : 'fonte_art8_6', rs.prazo < ag ? dur(ag - rs.prazo) : quando(rs.prazo, ag), dur(rs.minimo));
  }
  for (let c of A.dividas) add('comp', nivel(c.prazoComp - ag, 7 * DIA, DIA), 'alerta_compensacao', 'fonte_art8_6', dur(c.divida), data(c.prazoComp - 1));
  let tr = A.trab;
  if (A.tipo && TRABALHO.includes(A.tipo)) add('trab_seguido', nivel(6 * H - tr.seguido), 'alerta_trabalho_seguido', FONTE.trab_seguido, dur(Math.abs(6 * H - tr.seguido)));
  if ((tr.dia > 9 * H && tr.pausas < 45 * MIN) || (tr.dia > 6 * H && tr.pausas < 30 * MIN)) {
    add('trab_dia', A.tipo && TRABALHO.includes(A.tipo) ? 'excedido' : 'aviso', 'alerta_trabalho_diario', FONTE.trab_seguido, dur(tr.pausas), tr.dia > 9 * H ? '45 min' : '30 min');
  }
  add('trab_semana', nivel(60 * H - tr.semana, 5 * H, H), 'alerta_trabalho_semana', FONTE.trab_semana, dur(Math.abs(60 * H - tr.semana)));
  if (tr.media > 48 * H) add('trab_media', tr.nSemanas >= 17 ? 'excedido' : 'aviso', 'alerta_trabalho_media', FONTE.trab_semana, dur(tr.media));
  let nN = nivel(10 * H - tr.dia, H, 15 * MIN);
  if (tr.noite) add('trab_noite', nN, nN === 'excedido' ? 'alerta_trabalho_noturno' : 'alerta_trabalho_noturno_ja', FONTE.trab_noite, dur(Math.abs(10 * H - tr.dia)));
  else if (A.tipo && TRABALHO.includes(A.tipo) && !rd.emRepouso) {
    let meia = somarDias(inicioDia(ag), 1);
    if (meia - ag <= H && tr.dia + (meia - ag) >= 10 * H) add('trab_noite', 'aviso', 'alerta_trabalho_noturno_antes', FONTE.trab_noite, dur(tr.dia));
  }
  return out.sort((a, b) => PESO[b.nivel] - PESO[a.nivel]);
}

// proximos(A): o que vem a seguir, por ordem: [{chave, ms, texto, fonte, conducao (conta só se conduzir)}].
function proximos(A) {
  let ag = A.agora, out = [], s = A.seguida, p = A.parada;
  if (A.vazio || A.fora) return out;
  if (p && !p.feita) {
    out.push({chave: p.modo === 'pausa' ? 'pausa_feita' : 'repouso_feito', ms: p.ini + p.alvo, fim: true,
      texto: t(p.modo === 'pausa' ? 'seguir_pausa_completa' : 'seguir_repouso_completo', dur(p.alvo)), fonte: FONTE[p.modo === 'pausa' ? 'pausa' : 'rd_regular']});
  }
  if (!p && (s.feito > 0 || A.tipo === 'conducao')) {
    out.push({chave: 'pausa', ms: ag + s.limite - s.feito, texto: t(s.p1 ? 'seguir_pausa_parte2' : 'seguir_pausa'), fonte: FONTE.pausa, conducao: true, tipo: 'pausa'});
  }
  if (!A.rd.emRepouso && !(p && p.modo === 'repouso')) {
    out.push({chave: 'fim_dia', ms: ag + A.dia.limite - A.dia.feito, texto: t('seguir_fim_dia', dur(A.dia.limite)), fonte: FONTE.dia, conducao: true, tipo: 'fim_dia'});
    if (A.semana.livre < A.dia.limite - A.dia.feito) {
      out.push({chave: 'fim_semana', ms: ag + A.semana.livre, texto: t('seguir_fim_semana', A.semana.por90 ? '90 h' : '56 h'), fonte: A.semana.por90 ? FONTE.duas : FONTE.semana, conducao: true, tipo: 'fim_semana'});
    }
    let rd = A.rd;
    out.push({chave: 'rd', ms: rd.inicio, texto: t('seguir_rd_' + rd.tipo), fonte: FONTE['rd_' + rd.tipo], tipo: 'rd_' + rd.tipo});
    if (rd.inicioReduzido) out.push({chave: 'rd_reduzido', ms: rd.inicioReduzido, texto: t('seguir_rd_reduzido', rd.reduzLivres), fonte: FONTE.rd_reduzido, tipo: 'rd_reduzido'});
  }
  if (!A.rs.emRepouso && A.rs.conhecido) out.push({chave: 'rs', ms: A.rs.prazo, texto: t('seguir_rs', dur(A.rs.minimo)), fonte: A.rs.dias === 12 ? FONTE.rs12 : FONTE.rs, tipo: 'rs'});
  for (let c of A.dividas) out.push({chave: 'comp_' + c.ini, ms: c.prazoComp, texto: t('seguir_compensacao', dur(c.divida)), fonte: FONTE.comp, tipo: 'compensacao'});
  // o que só chegaria a conduzir depois da hora do repouso diário não conta
  return out.filter(x => !x.conducao || A.rd.emRepouso || x.ms <= A.rd.prazo).sort((a, b) => a.ms - b.ms);
}

// heroi(A): o número principal do Agora ({rotulo, valor, classe, detalhe, fonte}).
function heroi(A) {
  let ag = A.agora, p = A.parada;
  if (A.vazio) return {rotulo: t('heroi_vazio'), valor: '', classe: '', detalhe: t('heroi_vazio_detalhe'), fonte: ''};
  if (A.fora) return {rotulo: t('alerta_fora_561_titulo'), valor: '', classe: '', detalhe: t('alerta_fora_561_nota'), fonte: t('fonte_art3_a')};
  if (p && !p.feita) {
    let rot = p.modo === 'pausa' ? 'heroi_pausa' : p.tipo === 'semanal' ? 'heroi_repouso_semanal' : p.tipo === 'diario' ? 'heroi_repouso_diario' : 'heroi_repouso_' + p.tipo;
    return {rotulo: t(rot), valor: dur(p.alvo - p.dur), classe: '', detalhe: t('heroi_falta', quando(p.ini + p.alvo, ag)),
      fonte: t(p.modo === 'pausa' ? FONTE.pausa : p.tipo === 'semanal' ? FONTE.rs : FONTE.rd_regular)};
  }
  if (p && p.modo === 'repouso') {
    let prox = p.dur < 24 * H ? t('heroi_semanal_reduzido', quando(p.ini + 24 * H, ag))
      : p.dur < 45 * H ? t('heroi_semanal_regular', quando(p.ini + 45 * H, ag)) : '';
    let det = A.rs.apos12 && p.tipo === 'semanal' ? t('heroi_semanal_apos_12dias') : p.reduzido ? t('heroi_repouso_reduzido_tipo') : prox;
    return {rotulo: t('heroi_repouso_feito'), valor: dur(p.dur), classe: 'ok', detalhe: det, fonte: ''};
  }
  let l = A.livre, porLimite = ['pausa', 'dia', 'semana'].includes(l.por), x = l.por;
  if (l.dur <= 0) {
    return {rotulo: t('heroi_zero'), valor: dur(0), classe: l.dur < 0 ? 'excedido' : 'forte',
      detalhe: porLimite ? t('heroi_zero_por_' + x) : t('heroi_atraso_' + x, dur(-l.dur)), fonte: t(FONTE[x === 'semana' && A.semana.por90 ? 'duas' : x])};
  }
  let rot = p && p.modo === 'pausa' ? 'heroi_pausa_feita' : porLimite ? 'heroi_livre_por_' + l.por : 'heroi_livre';
  let det = porLimite ? (A.tipo === 'conducao' ? t('heroi_as', quando(ag + l.dur, ag)) : '')
    : x === 'rs' ? t('seguir_rs', dur(A.rs.minimo)) : t('seguir_' + x, A.rd.reduzLivres);
  return {rotulo: t(rot), valor: dur(l.dur), classe: nivel(l.dur), detalhe: det, fonte: t(FONTE[x === 'semana' && A.semana.por90 ? 'duas' : x])};
}

// anel(A): o anel de progresso: condução seguida, ou a pausa/repouso em curso.
function anel(A) {
  let p = A.parada, s = A.seguida;
  if (p) {
    return {parte: p.dur / p.alvo, cor: p.feita ? 'repouso' : p.modo, legenda: t('anel_' + p.modo), feito: dur(p.dur), total: dur(p.alvo)};
  }
  if (A.vazio || A.fora) return {parte: 0, cor: A.tipo || '', legenda: t('anel_seguida'), feito: '', total: ''};
  let nv = nivel(s.limite - s.feito);
  return {parte: s.feito / s.limite, cor: nv || A.tipo || 'conducao', legenda: t('anel_seguida'), feito: dur(s.feito), total: dur(s.limite)};
}

// instrumentos(A): os mostradores (Instrumento.kt): seguida, dia, semana, duas semanas, repouso diário e semanal.
function instrumentos(A) {
  if (A.vazio || A.fora) return [];
  let ag = A.agora, s = A.seguida, p = A.parada, nota = (texto, classe = '') => ({texto, classe});
  let notasSeg = [nota(t('instr_de', dur(s.limite)))];
  if (p && p.modo === 'pausa') notasSeg.push(nota(p.feita ? t('instr_pausa_feita') : t('instr_pausa_completa', quando(p.ini + p.alvo, ag))));
  else if (s.p1) notasSeg.push(nota(t('instr_parte2')));
  if (s.noite) notasSeg.push(nota(t('instr_pausa_noite'), 'aviso'));
  let nS = p && p.feita ? '' : nivel(s.limite - s.feito);
  let out = [{id: 'seguida', icone: 'volante', cor: nS || 'conducao', rotulo: t('anel_seguida'), valor: dur(p && p.feita ? 0 : s.feito), classe: nS, notas: notasSeg}];
  let d = A.dia, nD = nivel(d.limite - d.feito, 30 * MIN, 15 * MIN);
  let notasDia = [nota(t('instr_de', dur(d.limite)))];
  if (A.tipo === 'conducao' && d.limite > d.feito) notasDia.push(nota(t('instr_em_fim_dia', quando(ag + d.limite - d.feito, ag))));
  out.push({id: 'dia', icone: 'volante', cor: nD || 'conducao', rotulo: t('instr_dia'), valor: dur(d.feito), classe: nD, notas: notasDia});
  let w = A.semana, nW = nivel(w.livre56, 3 * H, H), n90 = nivel(w.livre90, 3 * H, H);
  out.push({id: 'semana', icone: 'semana', cor: nW || 'conducao', rotulo: t('instr_semana'), valor: dur(w.feito), classe: nW, notas: [nota(t('instr_de', '56 h'))]});
  out.push({id: 'duas_semanas', icone: 'duas_semanas', cor: n90 || 'conducao', rotulo: t('instr_duas_semanas'), valor: dur(w.feito + w.anterior), classe: n90, notas: [nota(t('instr_de', '90 h'))]});
  if (p && p.modo === 'repouso') {
    let sem = p.tipo === 'semanal';
    out.push({id: 'repouso', icone: 'cama', cor: 'repouso', rotulo: t('instr_em_repouso'), valor: dur(p.dur), classe: p.feita ? 'ok' : '',
      notas: [nota(p.feita ? t(sem ? 'instr_repouso_semanal_feito' : 'instr_repouso_feito')
        : t(sem ? 'instr_repouso_semanal_completo' : 'instr_repouso_completo', quando(p.ini + p.alvo, ag)))]});
  } else if (!A.rd.emRepouso) {
    let rd = A.rd, nR = nivel(rd.prazo - ag, H, 15 * MIN);
    let notas = [nota(t('seguir_rd_' + rd.tipo) + ': ' + quando(rd.inicio, ag))];
    if (rd.inicioReduzido) notas.push(nota(t('seguir_rd_reduzido', rd.reduzLivres) + ': ' + quando(rd.inicioReduzido, ag)));
    out.push({id: 'repouso', icone: 'cama', cor: nR || 'repouso', rotulo: t('instr_em_rd'), valor: quando(rd.prazo, ag), classe: nR, notas});
  }
  if (!A.rs.emRepouso && A.rs.conhecido) {
    let nR = nivel(A.rs.prazo - ag, 12 * H, 2 * H), notas = [nota(t('instr_de', dur(A.rs.minimo)))];
    if (A.rs.minimo >= 45 * H) notas.push(nota(t(A.rs.apos12 ? 'heroi_semanal_apos_12dias' : 'instr_semanal_regular')));
    out.push({id: 'semanal', icone: 'calendario', cor: nR || 'repouso', rotulo: t('instr_em_rs'), valor: quando(A.rs.prazo, ag), classe: nR, notas});
  }
  return out;
}

// seguir(A): o bloco "A seguir" do Agora.
function seguir(A) {
  let ag = A.agora;
  let itens = proximos(A).map(x => {
    let passou = x.ms < ag, nota = x.tipo ? t((passou ? 'heroi_atraso_' : 'heroi_daqui_') + x.tipo, dur(Math.abs(x.ms - ag))) : '';
    return {quando: quando(x.ms, ag), texto: x.texto, fonte: t(x.fonte), excedido: passou, nota: passou ? t('seguir_atrasado') : nota};
  });
  return {titulo: t('seguir_titulo'), nota: itens.length ? t('seguir_nota') : '', vazio: t('seguir_vazio'), itens};
}

// aberto(regs): o registo a decorrer (fim null; o mais recente) ou null.
function aberto(regs) {
  let r = null;
  for (let x of regs) if (x && x.fim == null && typeof x.inicio === 'number' && (!r || x.inicio > r.inicio)) r = x;
  return r;
}
// anteriorA(regs, r): o registo que começa antes de r (o mais próximo) ou null.
function anteriorA(regs, r) {
  let a = null;
  for (let x of regs) if (x !== r && x && typeof x.inicio === 'number' && x.inicio <= r.inicio && (!a || x.inicio > a.inicio)) a = x;
  return a;
}
// limitesCorrigir(regs, r, agora): entre que horas pode ficar o novo início do registo a decorrer.
function limitesCorrigir(regs, r, agora) {
  let a = anteriorA(regs, r);
  return {min: a ? a.inicio + MIN : Math.min(r.inicio, agora) - DIA, max: agora};
}

// ── TC.agora ─────────────────────────────────────────────────────────

// TC.agora(documento, agora, camiao): a vista do ecrã Agora (VistaAgora.de).
TC.agora = function (documento, agora, camiao) {
  let doc = ler(documento), perfil = doc.perfil || {}, regs = registos(doc);
  let A = analisar(doc, agora, null, null), r = aberto(regs), ult = A.lt[A.lt.length - 1];
  let al = alertas(A);
  let estado = {tipo: A.tipo, texto: A.tipo ? t('tipo_' + A.tipo) : t('agora_sem_registo'), desde: '', corrigir: '', local: '', osm: ''};
  if (ult && ult.aberto) estado.desde = t('agora_desde', quando(ult.ini, agora), dur(agora - ult.ini));
  if (r && A.tipo) {
    estado.corrigir = t('agora_corrigir');
    estado.local = r.local || '';
    estado.osm = r.local && r.posicao ? t('osm_credito') : '';
  }
  let v = {
    estado, anel: anel(A), heroi: heroi(A), marcar: t('agora_marcar'),
    botoes: TIPOS.map(tp => ({tipo: tp, texto: t('botao_' + tp), ativo: A.tipo === tp})),
    dupla: {titulo: t('dupla_titulo'), nota: t('dupla_nota'), ligado: perfil.em_dupla === true},
    desfazer: t('aviso_desfazer'), seguir: seguir(A), instrumentos: instrumentos(A),
  };
  if (al.length) v.alerta = {nivel: al[0].nivel, titulo: al[0].titulo, texto: al[0].texto, fonte: al[0].fonte};
  if (r && A.tipo) {
    let lim = limitesCorrigir(regs, r, agora);
    v.corrigir = {titulo: t('corrigir_titulo'), texto: t('corrigir_texto', t('tipo_' + r.tipo), quando(r.inicio, agora)),
      inicio: r.inicio, min: lim.min, max: lim.max, guardar: t('janela_guardar'), cancelar: t('janela_cancelar')};
  }
  if (!A.vazio && !A.fora && !A.rd.emRepouso && A.jornada.ini < agora) v.jornada = jornada(A);
  if (servicoEm(doc, agora)) {
    let atual = servicoEm(doc, agora);
    v.servico = {titulo: t('servico_titulo'), opcoes: ['passageiros_regular', 'passageiros_ocasional'].map(tp => ({tipo: tp, texto: t('servico_' + tp), ativo: atual === tp}))};
  }
  let c = camiaoVista(doc, agora, camiao);
  if (c) v.camiao = c;
  return JSON.stringify(v);
};

// jornada(A): início da jornada em curso e até quando tem de começar o repouso diário.
function jornada(A) {
  return {jornadaInicio: t('dupla_jornada_inicio', quando(A.jornada.ini, A.agora)),
    jornadaFim: t('dupla_jornada_fim', quando(A.rd.prazo, A.agora)), jornadaPassou: A.agora > A.rd.prazo};
}

// camiaoVista(doc, agora, camiao): o bloco do camião partilhado. camiao (de TC.duplaPapel) traz
// {tripulantes: [{nome, eu: Bool, registos?: [...]}]}; os registos de "eu" são os do documento.
function camiaoVista(doc, agora, camiao) {
  let tr = camiao && Array.isArray(camiao.tripulantes) ? camiao.tripulantes : [];
  if (!tr.length) return null;
  let euVolante = false;
  let alertasC = [];
  let tripulantes = tr.map(x => {
    let A = analisar(doc, agora, x.eu ? null : (x.registos || []), true), ult = A.lt[A.lt.length - 1];
    let volante = A.tipo === 'conducao', l = A.livre, nome = x.nome || t(x.eu ? 'dupla_eu' : 'dupla_o_colega');
    if (volante && x.eu) euVolante = true;
    let al = alertas(A)[0];
    if (al) alertasC.push({nivel: al.nivel, titulo: nome + ' · ' + al.titulo, texto: al.texto, fonte: al.fonte});
    let s = A.seguida, d = A.dia, w = A.semana;
    let o = {nome, tipo: A.tipo, lugar: t(volante ? 'dupla_ao_volante' : 'dupla_ao_lado'),
      desde: ult && ult.aberto ? t('agora_desde', quando(ult.ini, agora), dur(agora - ult.ini)) : '', aoVolante: volante,
      aSeguir: !volante && l.dur > 0 && !(A.parada && !A.parada.feita) ? t('dupla_conduz_a_seguir') : '',
      valor: dur(Math.max(0, l.dur)), rotulo: l.dur > 0 ? t('dupla_pode_conduzir') : t(['pausa', 'dia', 'semana'].includes(l.por) ? 'dupla_zero_' + l.por : 'heroi_zero'),
      classe: nivel(l.dur),
      barras: [
        {texto: t('dupla_seguida'), valor: t('agora_de', dur(s.feito), dur(s.limite)), parte: s.feito / s.limite, nivel: nivel(s.limite - s.feito)},
        {texto: t('dupla_conduzido_hoje'), valor: t('agora_de', dur(d.feito), dur(d.limite)), parte: d.feito / d.limite, nivel: nivel(d.limite - d.feito, 30 * MIN, 15 * MIN)},
        {texto: t('instr_semana'), valor: t('agora_de', dur(w.feito), '56 h'), parte: w.feito / (56 * H), nivel: nivel(w.livre, 3 * H, H)},
      ],
      instrumentos: instrumentos(A)};
    if (!A.vazio && !A.rd.emRepouso && A.jornada.ini < agora) Object.assign(o, jornada(A));
    return o;
  });
  return {tripulantes, trocar: t(euVolante ? 'dupla_passa_colega' : 'dupla_passo_eu'), trocarPara: euVolante ? 'disponibilidade' : 'conducao',
    alertas: alertasC, nota: t('dupla_camiao_nota'), corrigir: t('agora_corrigir')};
}

// ── Marcar, corrigir, equipa, serviço ────────────────────────────────

// TC.marcar(documento, tipo, agora): fecha a atividade em curso e abre a nova. "null" se já é essa.
// Um toque com menos de 1 min de vida é trocado (ou retoma a atividade de antes). {dados, id, aviso}.
TC.marcar = function (documento, tipo, agora) {
  let doc = ler(documento), regs = registos(doc);
  if (!TIPOS.includes(tipo)) return 'null';
  let ab = aberto(regs);
  if (ab && ab.tipo === tipo) return 'null';
  let r, chave = 'aviso_marcado';
  if (ab && agora - ab.inicio < MIN) {
    let ant = anteriorA(regs, ab);
    if (ant && ant.tipo === tipo && ant.fim === ab.inicio) {
      regs.splice(regs.indexOf(ab), 1);
      ant.fim = null;
      r = ant;
      chave = 'aviso_retomado';
    } else { ab.tipo = tipo; r = ab; }
  } else {
    let ini = ab ? Math.max(agora, ab.inicio) : agora;
    if (ab) ab.fim = ini;
    r = {id: uuid(), tipo, inicio: ini, fim: null};
    regs.push(r);
  }
  return comDados(doc, {id: r.id, aviso: t(chave, t('tipo_' + tipo), hora(r.inicio))});
};

// TC.corrigir(documento, novo, agora): muda o início da atividade em curso (e o fim da anterior, se
// estavam juntas). Fora de limitesCorrigir: {erro}.
TC.corrigir = function (documento, novo, agora) {
  let doc = ler(documento), regs = registos(doc), r = aberto(regs);
  if (!r) return erro('agora_sem_registo');
  if (novo > agora) return erro('editar_erro_futuro');
  let lim = limitesCorrigir(regs, r, agora);
  if (novo < lim.min) return erro('corrigir_erro', quando(lim.min, agora), quando(lim.max, agora));
  let ant = anteriorA(regs, r);
  if (ant && ant.fim != null && (ant.fim === r.inicio || ant.fim > novo)) ant.fim = novo;
  r.inicio = novo;
  return comDados(doc);
};

// TC.dupla(documento): liga/desliga a condução em equipa (perfil.em_dupla).
TC.dupla = function (documento) {
  let doc = ler(documento);
  doc.perfil = Object.assign({}, doc.perfil, {em_dupla: !(doc.perfil && doc.perfil.em_dupla === true)});
  return comDados(doc);
};

// TC.servico(documento, tipo, agora): escolhe o serviço de passageiros em curso (doc.servicos:
// [{id, desde, tipo}]). "null" se não muda.
TC.servico = function (documento, tipo, agora) {
  let doc = ler(documento), atual = servicoEm(doc, agora);
  if (!atual || atual === tipo || !['passageiros_regular', 'passageiros_ocasional'].includes(tipo)) return 'null';
  if (!Array.isArray(doc.servicos)) doc.servicos = [];
  doc.servicos.push({id: uuid(), desde: agora, tipo});
  return comDados(doc);
};

// ── Avisos agendados ─────────────────────────────────────────────────

// TC.avisos(documento, agora): os textos do bloco do perfil e os avisos a agendar (AvisosTempos.kt).
// Os momentos contam com a atividade de agora a continuar (a condução, se estiver a conduzir).
TC.avisos = function (documento, agora) {
  let doc = ler(documento), A = analisar(doc, agora, null, null), avisos = [];
  let add = (chave, ms, titulo, texto) => { if (ms > agora) avisos.push({chave, quando: Math.round(ms), titulo, texto}); };
  for (let x of proximos(A)) {
    if (x.conducao && A.tipo !== 'conducao') continue;
    let antes = x.chave === 'rs' ? 2 * H : x.chave.startsWith('comp') ? DIA : 15 * MIN;
    if (!x.fim) add(x.chave + '_antes', x.ms - antes, x.texto, t('avisos_em', dur(antes), quando(x.ms, agora)));
    add(x.chave, x.ms, x.texto, t('avisos_agora', hora(x.ms)));
  }
  let r = {titulo: t('avisos_ligar'), nota: t('avisos_corpo'), permissao: t('avisos_bloqueado'), exatos: t('avisos_exatos'),
    autorizar: t('avisos_autorizar'), canal: t('avisos_canal'), avisos};
  let docs = (Array.isArray(doc.documentos) ? doc.documentos : []).filter(d => d && deIso(d.validade) != null);
  if (docs.length) {
    let val = [];
    for (let d of docs) {
      let dia = deIso(d.validade), nome = d.nome || d.tipo || '';
      for (let n of [30, 7, 0]) {
        let ms = somarDias(dia, -n) + 9 * H;
        if (ms > agora) val.push({chave: 'validade_' + (d.id || d.tipo) + '_' + n, quando: ms,
          titulo: n ? t('avisos_titulo_dias', t(n === 1 ? 'un_dia' : 'un_dias', n)) : t('avisos_titulo_hoje'),
          texto: n ? t('validades_faltam', nome, data(dia)) : t('validades_toca', nome)});
      }
    }
    r.validades = {canal: t('validades_titulo'), avisos: val};
  }
  return JSON.stringify(r);
};

// ── Textos ───────────────────────────────────────────────────────────
// Por língua; chaves = os nomes R.string (as de "_" são formatos internos). Falta numa língua → pt.

const TEXTOS = {pt: {
  _dur: '{0} h {1}', _data: '{0}/{1}/{2}', _data_curta: '{0}/{1}', _dia_hora: '{0}, {1}', _amanha: 'amanhã', _ontem: 'ontem',
  _dias_semana: 'dom.|seg.|ter.|qua.|qui.|sex.|sáb.', _decimal: ',', _milhar: '\u00a0',
  agora_titulo: 'Agora', agora_marcar: 'Marcar atividade', agora_sem_registo: 'Sem atividade marcada',
  agora_desde: 'desde {0} · {1}', agora_de: '{0} de {1}', agora_corrigir: 'Corrigir a hora de início',
  botao_conducao: 'Condução', botao_outro_trabalho: 'Outro trabalho', botao_disponibilidade: 'Disponibilidade', botao_pausa: 'Pausa', botao_repouso: 'Repouso',
  tipo_conducao: 'Condução', tipo_outro_trabalho: 'Outro trabalho', tipo_disponibilidade: 'Disponibilidade', tipo_pausa: 'Pausa', tipo_repouso: 'Repouso',
  legenda_conducao: 'Condução', legenda_outro_trabalho: 'Outro trabalho', legenda_disponibilidade: 'Disponibilidade',
  legenda_pausa: 'Pausa', legenda_repouso: 'Repouso', legenda_descanso: 'Sem registo (descanso)',
  anel_seguida: 'Condução desde a última pausa', anel_pausa: 'Pausa', anel_repouso: 'Repouso',
  corrigir_titulo: 'Corrigir a hora de início', corrigir_texto: '{0} a contar desde {1}. Indique a hora certa em que começou.',
  corrigir_erro: 'Escolha uma hora entre {0} e {1}.', editar_erro_futuro: 'A hora não pode ficar no futuro.',
  janela_guardar: 'Guardar', janela_cancelar: 'Cancelar',
  aviso_marcado: 'Marcado: {0}, às {1}', aviso_retomado: 'Retomado: {0}, desde as {1}', aviso_desfazer: 'Desfazer',
  dupla_titulo: 'Condução em equipa',
  dupla_nota: 'Dois condutores a bordo: repouso diário de 9 h em cada 30 h, e a disponibilidade ao lado de quem conduz conta como pausa.',
  dupla_eu: 'Eu', dupla_o_colega: 'O colega', dupla_ao_volante: 'ao volante', dupla_ao_lado: 'ao lado',
  dupla_conduz_a_seguir: 'conduz a seguir', dupla_pode_conduzir: 'pode conduzir', dupla_seguida: 'Condução seguida',
  dupla_conduzido_hoje: 'Conduzido hoje', dupla_zero_pausa: 'tem de fazer pausa', dupla_zero_dia: 'sem condução diária',
  dupla_zero_semana: 'sem condução semanal', dupla_passa_colega: 'Passar o volante ao colega', dupla_passo_eu: 'Passo eu a conduzir',
  dupla_camiao_nota: 'Os tempos dos dois tripulantes deste camião, contados em equipa.',
  dupla_jornada_inicio: 'Jornada desde {0}', dupla_jornada_fim: 'Repouso a começar até {0}',
  servico_titulo: 'Serviço em curso', servico_passageiros_regular: 'Linha regular', servico_passageiros_ocasional: 'Serviço ocasional',
  osm_credito: '© colaboradores do OpenStreetMap',
  heroi_vazio: 'Ainda sem registos', heroi_vazio_detalhe: 'Marque a atividade em curso para começar a contar os tempos.',
  heroi_livre: 'Pode conduzir', heroi_livre_por_pausa: 'Pode conduzir até à pausa', heroi_livre_por_dia: 'Pode conduzir até ao fim do dia',
  heroi_livre_por_semana: 'Pode conduzir até ao limite semanal', heroi_zero: 'Não pode conduzir',
  heroi_zero_por_pausa: 'Faça primeiro a pausa', heroi_zero_por_dia: 'Chegou ao limite de condução diária',
  heroi_zero_por_semana: 'Chegou ao limite de condução semanal', heroi_as: 'até {0}', heroi_falta: 'fim: {0}',
  heroi_pausa: 'Pausa: falta', heroi_pausa_feita: 'Pausa cumprida: pode conduzir',
  heroi_repouso_diario: 'Repouso diário: falta', heroi_repouso_reduzido: 'Repouso reduzido: falta',
  heroi_repouso_fracionado: '2.ª parte do repouso: falta', heroi_repouso_equipa: 'Repouso em equipa: falta',
  heroi_repouso_semanal: 'Repouso semanal: falta', heroi_repouso_feito: 'Repouso cumprido',
  heroi_repouso_reduzido_tipo: 'Conta como repouso reduzido: não chegou às 11 h dentro das 24 h.',
  heroi_semanal_regular: 'Semanal regular (45 h): {0}', heroi_semanal_reduzido: 'Semanal reduzido (24 h): {0}', heroi_semanal_apos_12dias: 'Depois dos 12 dias: 45 h + 24 h seguidas',
  heroi_daqui_pausa: 'daqui a {0}', heroi_daqui_fim_dia: 'daqui a {0}', heroi_daqui_fim_semana: 'daqui a {0}',
  heroi_daqui_rd_regular: 'daqui a {0}', heroi_daqui_rd_reduzido: 'daqui a {0}', heroi_daqui_rd_fracionado: 'daqui a {0}',
  heroi_daqui_rd_equipa: 'daqui a {0}', heroi_daqui_rs: 'daqui a {0}', heroi_daqui_compensacao: 'daqui a {0}',
  heroi_atraso_pausa: 'em atraso há {0}', heroi_atraso_fim_dia: 'passou há {0}', heroi_atraso_fim_semana: 'passou há {0}',
  heroi_atraso_rd_regular: 'repouso em atraso há {0}', heroi_atraso_rd_reduzido: 'repouso em atraso há {0}',
  heroi_atraso_rd_fracionado: 'repouso em atraso há {0}', heroi_atraso_rd_equipa: 'repouso em atraso há {0}',
  heroi_atraso_rs: 'repouso semanal em atraso há {0}', heroi_atraso_compensacao: 'em atraso há {0}',
  seguir_titulo: 'A seguir', seguir_nota: 'Horas previstas se continuar a conduzir sem parar.', seguir_vazio: 'Nada a cumprir para já.',
  seguir_pausa: 'Pausa de 45 min (ou 15 + 30)', seguir_pausa_parte2: 'Pausa de 30 min (2.ª parte)', seguir_pausa_completa: 'Pausa cumprida', seguir_repouso_completo: 'Repouso de {0} cumprido',
  seguir_fim_dia: 'Fim da condução diária ({0})', seguir_fim_semana: 'Fim da condução semanal ({0})',
  seguir_rd_regular: 'Começar o repouso diário de 11 h', seguir_rd_reduzido: 'Último início para um repouso reduzido de 9 h (restam {0})',
  seguir_rd_fracionado: 'Começar a 2.ª parte do repouso (9 h)', seguir_rd_equipa: 'Começar o repouso diário de 9 h (equipa)',
  seguir_rs: 'Começar o repouso semanal ({0})', seguir_compensacao: 'Compensar {0} de repouso semanal reduzido', seguir_atrasado: 'Em atraso',
  instr_de: 'de {0}', instr_as: 'às {0}', instr_dia: 'Condução hoje', instr_semana: 'Condução na semana',
  instr_duas_semanas: 'Condução em duas semanas', instr_em_fim_dia: 'acaba se continuar: {0}',
  instr_parte2: 'Já fez 15 min: faltam 30 min de pausa', instr_pausa_completa: 'completa: {0}', instr_pausa_feita: 'pausa cumprida',
  instr_pausa_noite: 'Entre as 22:00 e as 06:00: 3 h de condução seguida', instr_em_repouso: 'Em repouso',
  instr_em_rd: 'Início do repouso diário até', instr_em_rs: 'Início do repouso semanal até', instr_repouso_completo: 'completo: {0}',
  instr_repouso_feito: 'repouso diário cumprido', instr_repouso_semanal_completo: 'completo: {0}',
  instr_repouso_semanal_feito: 'repouso semanal cumprido', instr_semanal_regular: 'tem de ser regular (45 h)',
  nivel_aviso: 'Atenção', nivel_forte: 'Quase no limite', nivel_excedido: 'Limite ultrapassado',
  medidor_faltam: 'faltam {0}', medidor_passou: 'passou {0}',
  alerta_seguida: 'Faltam {0} para as {1} de condução seguida: faça uma pausa de 45 min.',
  alerta_seguida_excedido: 'Passou {0} das {1} de condução seguida sem a pausa de 45 min.',
  alerta_seguida_parte: 'Já fez 15 min de pausa: faltam {0} para as {1}; a 2.ª parte tem de ter 30 min.',
  alerta_seguida_parte_excedido: 'Passou {0} das {1} sem a 2.ª parte da pausa (30 min).',
  alerta_seguida_noturna: 'Entre as 22:00 e as 06:00, com a derrogação dos 12 dias, só pode conduzir {1} seguidas: faltam {0}.',
  alerta_seguida_noturna_excedido: 'Passou {0} das {1} de condução noturna seguida permitidas com a derrogação dos 12 dias.',
  alerta_dia: 'Faltam {0} de condução diária. Dias alargados a 10 h ainda disponíveis esta semana: {1}.',
  alerta_dia_excedido: 'Passou {0} do limite de condução diária.',
  alerta_semana: 'Faltam {0} para o limite de {1} de condução.', alerta_semana_excedido: 'Passou {0} do limite de {1} de condução.',
  alerta_repouso_diario: 'O repouso diário tem de começar até {0}.', alerta_repouso_diario_excedido: 'O repouso diário está em atraso há {0}.',
  alerta_repouso_diario_25h: 'Já não cabem 11 h nas 24 h: o repouso conta como reduzido (9 h) e tem de começar até {0}.',
  alerta_repouso_diario_25h_excedido: 'Já fez {0} repousos reduzidos desde o último semanal: o máximo é 3.',
  alerta_repouso_semanal: 'O repouso semanal ({1}) tem de começar até {0}.',
  alerta_repouso_semanal_excedido: 'O repouso semanal está em atraso há {0}.',
  alerta_repouso_semanal_12dias: 'Com a derrogação dos 12 dias, o repouso semanal ({1}) tem de começar até {0}.',
  alerta_repouso_semanal_12dias_excedido: 'Passaram os 12 dias: o repouso semanal está em atraso há {0}.',
  alerta_compensacao: 'Tem {0} de repouso semanal reduzido por compensar, em bloco, até {1}.',
  alerta_compensacao_excedido: 'Passou o prazo ({1}) para compensar {0} de repouso semanal reduzido.',
  alerta_trabalho_seguido: 'Faltam {0} para as 6 h de trabalho seguido: faça uma pausa.',
  alerta_trabalho_seguido_excedido: 'Passou {0} das 6 h de trabalho sem pausa.',
  alerta_trabalho_diario: 'Pausas nesta jornada: {0}. Com este tempo de trabalho são precisos {1}.',
  alerta_trabalho_diario_excedido: 'Pausas nesta jornada: {0}, abaixo dos {1} exigidos.',
  alerta_trabalho_semana: 'Faltam {0} para as 60 h de trabalho na semana.', alerta_trabalho_semana_excedido: 'Passou {0} das 60 h de trabalho na semana.',
  alerta_trabalho_media: 'A média semanal de trabalho está em {0}, acima das 48 h.',
  alerta_trabalho_media_excedido: 'A média de trabalho nas últimas 17 semanas é {0}, acima das 48 h.',
  alerta_trabalho_noturno_ja: 'Houve trabalho noturno nesta jornada: o limite é 10 h; faltam {0}.',
  alerta_trabalho_noturno_excedido: 'Com trabalho noturno, passou {0} das 10 h de trabalho.',
  alerta_trabalho_noturno_antes: 'Já trabalhou {0}: se trabalhar depois da meia-noite, a jornada fica limitada a 10 h.',
  alerta_fora_561_titulo: 'Fora do Regulamento 561', alerta_fora_561: 'Linha regular de passageiros até 50 km: não se aplicam os limites de condução e repouso europeus.',
  alerta_fora_561_nota: 'Valem o horário de serviço e as regras nacionais.',
  fonte_r561: 'Reg. (CE) 561/2006', fonte_art3_a: 'Reg. (CE) 561/2006, art. 3.º, al. a)', fonte_art6_1: 'Reg. (CE) 561/2006, art. 6.º, n.º 1',
  fonte_art6_2: 'Reg. (CE) 561/2006, art. 6.º, n.º 2', fonte_art6_3: 'Reg. (CE) 561/2006, art. 6.º, n.º 3',
  fonte_art6_5: 'Reg. (CE) 561/2006, art. 6.º, n.º 5', fonte_art7: 'Reg. (CE) 561/2006, art. 7.º',
  fonte_art7_3: 'Reg. (CE) 561/2006, art. 7.º, 3.º parágrafo', fonte_art8_2: 'Reg. (CE) 561/2006, art. 8.º, n.º 2',
  fonte_art8_2a: 'Reg. (CE) 561/2006, art. 8.º, n.º 2, 2.º parágrafo', fonte_art8_4: 'Reg. (CE) 561/2006, art. 8.º, n.º 4',
  fonte_art8_5: 'Reg. (CE) 561/2006, art. 8.º, n.º 5', fonte_art8_6: 'Reg. (CE) 561/2006, art. 8.º, n.º 6',
  fonte_art8_6a: 'Reg. (CE) 561/2006, art. 8.º, n.º 6-A', fonte_art16_4: 'Reg. (CE) 561/2006, art. 16.º, n.º 4',
  fonte_d15_art4: 'Diretiva 2002/15/CE, art. 4.º', fonte_d15_art5: 'Diretiva 2002/15/CE, art. 5.º', fonte_d15_art7: 'Diretiva 2002/15/CE, art. 7.º',
  avisos_ligar: 'Avisos de tempos', avisos_corpo: 'Avisa antes da pausa, do fim da condução diária e dos repousos diário e semanal.',
  avisos_bloqueado: 'As notificações estão bloqueadas: autorize-as nas definições do Android.',
  avisos_exatos: 'Para os avisos chegarem à hora certa, autorize os alarmes exatos.', avisos_autorizar: 'Autorizar',
  avisos_canal: 'Avisos de tempos', avisos_em: 'Daqui a {0} ({1}).', avisos_agora: 'Agora, às {0}.',
  avisos_titulo_hoje: 'Documento caduca hoje', avisos_titulo_dias: 'Documento caduca daqui a {0}',
  un_dia: '{0} dia', un_dias: '{0} dias',
  validades_titulo: 'Validades dos documentos', validades_faltam: '{0}: válido até {1}.', validades_toca: '{0}: a validade acaba hoje.',
}};

// Cada parte abaixo junta as suas funções a TC e os seus textos a TEXTOS.pt (Object.assign).

// ══ Tempos e Semana ══
// O ecrã Tempos (o dia: fita, lista com os espaços vazios, limites, repousos; os registos; os tipos de dia)
// e o ecrã Semana (jornadas desde o último repouso semanal, marcas, blocos, semanas).
// No documento, além dos registos:
//   tipos_dia  [{data: 'aaaa-mm-dd', tipo, nota?}]: uma linha por dia (junta-se pela data);
//   semanal    {ate: ms, sim: Bool}: a resposta à pergunta "antes do primeiro registo (ate) houve um
//              repouso semanal?" (TC.semanal); com sim, analisar() conta o prazo do semanal desde aí.
// O cartão do tacógrafo (dia.taco e o bloco tacografo) vem das funções da parte Tacógrafo.

const TIPOS_DIA = ['ferias', 'folga', 'feriado', 'baixa', 'falta', 'formacao'];
const DIA_PREENCHE = ['ferias', 'folga', 'feriado', 'baixa', 'falta'];   // os espaços vazios ficam repouso
const PAISES = ('AD AL AT BA BE BG BY CH CY CZ DE DK EE ES FI FR GB GR HR HU IE IS IT LI LT LU LV MA MC MD ME MK ' +
  'MT NL NO PL PT RO RS SE SI SK SM TR UA').split(' ');

// quemVer(doc, camiao, colega): de quem são os tempos vistos. Num camião partilhado (TC.duplaPapel:
// {tripulantes: [{nome, eu, registos?}]}) escolhe-se entre o próprio e o colega; o do colega é só de ver.
function quemVer(doc, camiao, colega) {
  let tr = camiao && Array.isArray(camiao.tripulantes) ? camiao.tripulantes : [];
  let outro = tr.find(x => x && !x.eu) || null, eu = tr.find(x => x && x.eu) || null;
  let ver = colega === true && outro ? outro : null;
  let q = {regs: ver ? (Array.isArray(ver.registos) ? ver.registos : []) : null, dupla: tr.length ? true : null, soLeitura: !!ver};
  if (outro) {
    q.escolha = {titulo: t('dupla_tempos_de'), eu: (eu && eu.nome) || t('dupla_eu'), colega: outro.nome || t('dupla_o_colega'),
      doColega: !!ver, nota: ver ? t('dupla_so_ver') : ''};
  }
  return q;
}

// tipoDoDia(doc, dataIso): a linha do tipo de dia desse dia, ou null.
function tipoDoDia(doc, k) {
  return (Array.isArray(doc.tipos_dia) ? doc.tipos_dia : []).find(x => x && x.data === k && TIPOS_DIA.includes(x.tipo)) || null;
}

// faixa(ini, fim, dia0): "08:00 – 10:30", com o dia quando sai do dia visto ("ontem, 22:00 – 02:00").
function faixa(ini, fim, dia0) {
  let dia1 = somarDias(dia0, 1);
  return (ini < dia0 ? quando(ini, dia0) : hora(ini)) + ' – ' +
    (fim == null ? t('registo_agora') : fim === dia1 ? '24:00' : fim > dia1 ? quando(fim, dia0) : hora(fim));
}

// medir(...): um Medidor (o de medidor()); num dia passado dentro do limite fica neutro e sem "faltam".
function medir(rotulo, feito, limite, fonte, extra, vivo, aviso, forte) {
  let m = medidor(rotulo, feito, limite, fonte, '', aviso, forte), notas = [];
  if (vivo || feito > limite) notas.push(m.nota);
  else m.nivel = m.nivelNota = '';
  if (extra) notas.push(extra);
  m.nota = notas.join(' · ');
  return m;
}

// semanaDe(A, s): as somas da semana fixa que começa em s.
function semanaDe(A, s) { return A.semanas[s] || {ini: s, conducao: 0, trabalho: 0, alargadas: 0}; }

// perguntaSemanal(doc, A, soLeitura): a pergunta do repouso semanal antes do primeiro registo, quando
// não se sabe quando foi o último e ainda não foi respondida.
function perguntaSemanal(doc, A, soLeitura) {
  if (soLeitura || A.vazio || A.fora || A.rs.conhecido || A.rs.emRepouso) return null;
  let ini = A.lt[0].ini;
  if (doc.semanal && doc.semanal.ate === ini) return null;
  return {texto: t('repousos_pergunta', quando(ini, A.agora)), sim: t('repousos_sim'), nao: t('repousos_nao')};
}

// chaveRepouso(r): o nome do tipo de um repouso que acabou uma jornada.
function chaveRepouso(r) {
  return r.tipo === 'semanal' ? (r.dur >= 45 * H ? 'repouso_tipo_semanal_regular' : 'repouso_tipo_semanal_reduzido')
    : r.tipo === 'reduzido' ? 'repouso_tipo_diario_reduzido' : r.tipo === 'equipa' ? 'repouso_tipo_diario_equipa' : 'repouso_tipo_diario_regular';
}

// limitesDoDia(A, dia0, hoje): os medidores do dia visto, com A feito no fim desse dia (ou agora).
function limitesDoDia(A, dia0, hoje) {
  if (A.vazio || A.fora) return [];
  let fimV = A.agora, J = null;
  for (let j of A.jornadas) if (j.ini < fimV && (j.fim == null || j.fim > dia0)) J = j;
  let out = [];
  let emCurso = hoje && J && J.fim == null;
  let dl = emCurso ? A.dia.limite : J && J.alargada >= 1 && J.alargada <= 2 ? 10 * H : 9 * H;
  let nDia = emCurso ? (dl === 10 * H ? t('medidor_dia_10h', Math.max(0, 2 - A.dia.alargadas)) : t('medidor_dia_9h'))
    : J && J.alargada ? t('medidor_diario_nota', J.alargada) : '';
  out.push(medir(t('medidor_dia'), J ? J.conducao : 0, dl, t(FONTE.dia), nDia, hoje, 30 * MIN, 15 * MIN));
  if (hoje) {
    let s = A.seguida, feito = s.pausa && s.pausa.feita ? 0 : s.feito;
    out.push(medir(t('anel_seguida'), feito, s.limite, t(A.dupla ? 'fonte_art7_3' : FONTE.pausa),
      s.noite ? t('instr_pausa_noite') : s.p1 ? t('instr_parte2') : '', true));
  }
  let s0 = inicioSemana(dia0), w = semanaDe(A, s0), wp = semanaDe(A, inicioSemana(somarDias(s0, -1)));
  let lim = Math.min(56 * H, 90 * H - wp.conducao);
  out.push(medir(t(lim < 56 * H ? 'medidor_semana_90' : 'medidor_semana'), w.conducao, lim, t(lim < 56 * H ? FONTE.duas : FONTE.semana),
    t('medidor_semana_nota', dataCurta(s0), dataCurta(somarDias(s0, 6))), hoje, 3 * H, H));
  out.push(medir(t('medidor_duas_semanas'), w.conducao + wp.conducao, 90 * H, t(FONTE.duas), t('medidor_duas_nota', dur(wp.conducao)), hoje, 3 * H, H));
  if (J && J.noite) {
    out.push(medir(t('medidor_trabalho_noturno'), J.trabalho, 10 * H, t(FONTE.trab_noite), t('medidor_noturno_nota'), hoje, H, 15 * MIN));
  }
  if (hoje && A.tipo && TRABALHO.includes(A.tipo)) {
    let precisa = J && J.trabalho > 9 * H ? 45 * MIN : 30 * MIN;
    out.push(medir(t('medidor_trabalho_seguido'), A.trab.seguido, 6 * H, t(FONTE.trab_seguido), t('medidor_trabalho_nota', dur(J ? J.pausas : 0), dur(precisa)), true));
  }
  out.push(medir(t('medidor_trabalho_semana'), w.trabalho, 60 * H, t(FONTE.trab_semana), t('medidor_trabalho_semana_nota'), hoje, 5 * H, H));
  if (A.trab.media > 0) {
    let m = medir(t('medidor_trabalho_semana_media'), A.trab.media, 48 * H, t(FONTE.trab_semana),
      A.trab.nSemanas < 17 ? t('medidor_trabalho_semana_baixa_semanas', A.trab.nSemanas) : '', true, 4 * H, H);
    if (A.trab.nSemanas < 17 && m.nivel === 'excedido') m.nivel = m.nivelNota = 'aviso';   // a média só fecha às 17 semanas
    out.push(m);
  }
  return out;
}

// repousosDoDia(doc, A, dia0, hoje, soLeitura): os repousos que tocam o dia visto (A de agora) e, hoje,
// o que falta cumprir.
function repousosDoDia(doc, A, dia0, hoje, soLeitura) {
  let ag = A.agora, dia1 = somarDias(dia0, 1), linhas = [];
  if (A.fora) return {titulo: t('repousos_titulo'), linhas: [{rotulo: t('alerta_fora_561_titulo'), texto: t('alerta_fora_561'), nota: t('alerta_fora_561_nota')}]};
  for (let j of A.jornadas) {
    let r = j.repouso;
    if (!r || r.aberto || r.fim <= dia0 || r.ini >= dia1) continue;
    let nota = faixa(r.ini, r.fim, dia0);
    if (r.tipo === 'fracionado') nota += ' · ' + t('repousos_fracionado');
    if (r.tipo === 'reduzido') nota += ' · ' + t('semana_repouso_reduzido', r.n);
    linhas.push({rotulo: t(chaveRepouso(r)), texto: dur(r.dur), nota});
  }
  if (hoje && !A.vazio) {
    let p = A.parada, rd = A.rd, rs = A.rs;
    if (p && p.modo === 'repouso') {
      linhas.push({rotulo: t('repousos_em_curso'), texto: t('agora_de', dur(p.dur), dur(p.alvo)),
        nota: p.feita ? t(p.tipo === 'semanal' ? 'instr_repouso_semanal_feito' : 'instr_repouso_feito') : t('instr_repouso_completo', quando(p.ini + p.alvo, ag))});
    } else if (!rd.emRepouso) {
      let nota = rd.tipo === 'fracionado' ? t('repousos_fracionado') : rd.tipo === 'equipa' ? t('repousos_equipa')
        : rd.inicioReduzido ? t('repousos_pode_reduzir', quando(rd.inicioReduzido, ag), rd.reduzLivres) : t('repousos_para_11');
      linhas.push({rotulo: t('repousos_diario'), texto: t('repousos_comecar_ate', quando(rd.inicio, ag)), nota});
    }
    linhas.push({rotulo: t('repousos_reduzidos'), texto: t('agora_de', rd.reduzidos, 3), nota: ''});
    if (!rs.emRepouso) {
      linhas.push({rotulo: t('repousos_semanal'), texto: rs.conhecido ? t('repousos_semanal_ate', quando(rs.prazo, ag)) : t('repousos_sem_semanal'),
        nota: !rs.conhecido ? '' : rs.apos12 ? t('semana_rs_apos_12dias') : rs.minimo >= 45 * H ? t('repousos_tem_regular') : t('semana_rs_minimo', dur(rs.minimo))});
    }
    for (let c of A.dividas) linhas.push({rotulo: t('repousos_compensar', dur(c.divida)), texto: t('semana_ate', data(c.prazoComp - 1)), nota: t('semana_comp_nota_par')});
  }
  let v = {titulo: t('repousos_titulo'), linhas};
  let pq = hoje ? perguntaSemanal(doc, A, soLeitura) : null;
  if (pq) v.pergunta = pq;
  return v;
}

// vistaDia(doc, lt, regs, dia0, agora, hoje, soLeitura): o bloco `dia` (fita, resumo, lista com os vazios).
function vistaDia(doc, lt, regs, dia0, agora, hoje, soLeitura) {
  let dia1 = somarDias(dia0, 1), L = dia1 - dia0, pc = x => Math.round(x / L * 100000) / 1000;
  let partes = lt.filter(a => a.fim > dia0 && a.ini < dia1)
    .map(a => ({tipo: a.tipo, ini: Math.max(a.ini, dia0), fim: Math.min(a.fim, dia1), ini0: a.ini, fim0: a.fim, aberto: a.aberto}));
  let segs = partes.map(a => ({tipo: a.tipo, esquerda: pc(a.ini - dia0), largura: pc(a.fim - a.ini),
    texto: t('hoje_segmento', t('legenda_' + a.tipo), faixa(a.ini, a.aberto ? null : a.fim, dia0), dur(a.fim - a.ini))}));
  let soma = {conducao: 0, outro_trabalho: 0, disponibilidade: 0, repouso: 0};
  for (let a of partes) soma[a.tipo in soma ? a.tipo : 'repouso'] += a.fim - a.ini;
  let tipos = TIPOS.concat(['descanso']).filter(tp => partes.some(a => a.tipo === tp));
  // A lista: os registos que tocam o dia (com as horas inteiras) e os espaços sem registo.
  let ord = regs.filter(r => r && TIPOS.includes(r.tipo) && typeof r.inicio === 'number' && r.inicio < agora).sort((a, b) => a.inicio - b.inicio);
  let lista = [], credito = false;
  ord.forEach((r, i) => {
    let fimEf = Math.min(r.fim != null ? r.fim : ord[i + 1] ? ord[i + 1].inicio : agora, agora);
    if (r.inicio >= dia1 || fimEf <= dia0) return;
    if (r.posicao && r.local) credito = true;
    let pais = r.pais ? String(r.pais).toUpperCase() : '';
    let item = {vazio: false, id: String(r.id), tipo: r.tipo, ini: r.inicio, titulo: t('tipo_' + r.tipo),
      detalhe: [r.local || '', pais, r.nota || ''].filter(x => x).join(' · '), horas: faixa(r.inicio, r.fim, dia0), dur: dur(fimEf - r.inicio)};
    if (r.fim != null) item.fim = r.fim;
    lista.push(item);
  });
  for (let a of partes) {
    if (a.tipo !== 'descanso' || a.fim - a.ini < MIN) continue;
    lista.push({vazio: true, ini: a.ini0, fim: a.fim0, titulo: t('registo_vazio'), detalhe: t('registo_preencher'),
      horas: faixa(a.ini0, a.aberto ? null : a.fim0, dia0), dur: dur(a.fim0 - a.ini0)});
  }
  lista.sort((a, b) => a.ini - b.ini);
  let hoje0 = inicioDia(agora);
  let primeiro = Math.min(somarDias(hoje0, -31), ord.length ? inicioDia(ord[0].inicio) : hoje0);
  for (let x of (Array.isArray(doc.tipos_dia) ? doc.tipos_dia : [])) { let d = x && deIso(x.data); if (d != null && d < primeiro) primeiro = d; }
  let td = soLeitura ? null : tipoDoDia(doc, iso(dia0));
  let diaSemana = t('_dias_longos').split('|')[new Date(dia0).getDay()], ontem = dia0 === somarDias(hoje0, -1);
  let v = {
    titulo: hoje ? t('dia_titulo_hoje') : ontem ? t('dia_titulo_ontem') : t('dia_titulo', diaSemana.charAt(0).toUpperCase() + diaSemana.slice(1)),
    data: hoje || ontem ? t('dia_data', diaSemana, data(dia0)) : data(dia0), hoje, haAnterior: dia0 > primeiro, haSeguinte: !hoje,
    irHoje: t('dia_hoje'), anterior: t('dia_anterior'), seguinte: t('dia_seguinte'),
    segs, agora: hoje ? pc(agora - dia0) : null,
    resumo: partes.length ? t('hoje_resumo', dur(soma.conducao), dur(soma.outro_trabalho), dur(soma.disponibilidade), dur(soma.repouso)) : t('hoje_vazio'),
    simbolos: tipos.map(tp => ({tipo: tp, texto: t('legenda_' + tp)})),
    lista, vazio: t('registo_sem_registo'), adicionar: t('registo_adicionar'), credito: credito ? t('osm_credito') : '',
    tipoDia: td ? t('tipo_dia_' + td.tipo) + (td.nota ? ' · ' + td.nota : '') : '',
    tipoDiaBotao: soLeitura ? '' : t(td ? 'dia_tipo_mudar' : 'dia_tipo_botao'),
  };
  if (!soLeitura && partes.some(a => a.tipo !== 'descanso')) v.relatorio = {texto: t('folha_tirar_relatorio'), chave: 'dia:' + iso(dia0)};
  return v;
}

// TC.tempos(documento, agora, diaVisto, camiao, colega): a vista do ecrã Tempos (VistaTempos.de).
TC.tempos = function (documento, agora, diaVisto, camiao, colega) {
  let doc = ler(documento), q = quemVer(doc, camiao, colega);
  let hoje0 = inicioDia(agora), dia0 = diaVisto == null ? hoje0 : Math.min(inicioDia(diaVisto), hoje0);
  let hoje = dia0 === hoje0, regs = q.regs || registos(doc);
  let A = analisar(doc, agora, q.regs, q.dupla);
  let Ad = hoje ? A : analisar(doc, somarDias(dia0, 1), q.regs, q.dupla);
  let v = {
    desfazer: t('aviso_desfazer'),
    dia: vistaDia(doc, dia0 < somarDias(inicioSemana(agora), -18 * 7) ? linhaTempo(regs, agora) : A.lt, regs, dia0, agora, hoje, q.soLeitura),
    limites: {titulo: t('limites_titulo'), medidores: limitesDoDia(Ad, dia0, hoje)},
    repousos: repousosDoDia(doc, A, dia0, hoje, q.soLeitura),
    soLeitura: q.soLeitura,
  };
  if (q.escolha) v.escolha = q.escolha;
  if (!q.soLeitura && typeof tacografoBloco === 'function') v.tacografo = tacografoBloco(doc, agora);
  if (!q.soLeitura && typeof tacoDoDia === 'function') { let c = tacoDoDia(doc, dia0, somarDias(dia0, 1), agora); if (c) v.dia.taco = c; }
  return JSON.stringify(v);
};

// TC.mudarDia(diaVisto, passo, agora): o dia a ver (meia-noite local, em texto) ou "null" para hoje.
TC.mudarDia = function (diaVisto, passo, agora) {
  let hoje0 = inicioDia(agora);
  if (!passo) return 'null';
  let d = inicioDia(somarDias(diaVisto == null ? hoje0 : inicioDia(diaVisto), passo));
  return d >= hoje0 ? 'null' : String(d);
};

// TC.semanal(documento, sim, agora): a resposta à pergunta do repouso semanal antes do primeiro registo.
TC.semanal = function (documento, sim, agora) {
  let doc = ler(documento), A = analisar(doc, agora, null, null);
  doc.semanal = {ate: A.vazio ? null : A.lt[0].ini, sim: sim === true};
  return comDados(doc);
};

// ── Registos: ver, guardar, apagar ──

// TC.registo(documento, id, ini, fim): a janela de um registo (id) ou de um novo (ini, fim).
TC.registo = function (documento, id, ini, fim) {
  let doc = ler(documento), regs = registos(doc), r = id != null ? regs.find(x => x && x.id === id) : null;
  if (id != null && !r) return 'null';
  let novo = !r;
  let rot = {tipo: t('editar_atividade'), inicio: t('editar_inicio'), fim: t('editar_fim'), agora: t('registo_agora'),
    aDecorrer: t('editar_a_decorrer'), local: t('editar_local'), localDica: t('editar_local_dica'), usarPosicao: t('editar_usar_posicao'),
    aLocalizar: t('editar_a_localizar'), semPosicao: t('editar_sem_posicao'), escolhe: t('_escolhe'), pais: t('editar_pais'),
    paisNota: t('editar_pais_nota'), nota: t('editar_nota')};
  let paises = PAISES.slice(), casa = (doc.perfil || {}).pais_residencia;
  if (casa && !paises.includes(casa)) paises.push(casa);
  let valores = novo
    ? {tipo: 'conducao', inicio: ini, fim: fim == null ? null : fim, aberta: false, local: '', pais: null, nota: ''}
    : {tipo: r.tipo, inicio: r.inicio, fim: r.fim == null ? null : r.fim, aberta: r.fim == null, local: r.local || '',
      pais: r.pais || null, nota: r.nota || ''};
  if (valores.pais && !paises.includes(valores.pais)) paises.push(valores.pais);
  return JSON.stringify({novo, titulo: t(novo ? 'inserir_titulo' : 'editar_titulo'), nota: novo ? t('inserir_nota') : '',
    botao: t(novo ? 'inserir_botao' : 'janela_guardar'), cancelar: t('janela_cancelar'), apagar: t('editar_apagar'),
    apagarConfirmar: t('editar_apagar_confirmar'), rotulos: rot, tipos: TIPOS.map(tp => ({valor: tp, texto: t('tipo_' + tp)})),
    paises, valores});
};

// TC.guardarRegisto(documento, id, novo, agora): guarda um registo novo (id null) ou mudado. Erros: fim antes do
// início, no futuro, por cima de outro registo. Um registo posto dentro da atividade a decorrer parte-a em duas.
TC.guardarRegisto = function (documento, id, novo, agora) {
  let doc = ler(documento), regs = registos(doc), n = ler(novo);
  let r = id != null ? regs.find(x => x && x.id === id) : null;
  if (id != null && !r) return erro('registo_sem_registo');
  let tipo = n.tipo, ini = Number(n.inicio), fim = n.fim == null ? null : Number(n.fim);
  if (!TIPOS.includes(tipo) || !isFinite(ini)) return erro('editar_erro_ordem');
  if (fim == null && !(r && r.fim == null)) return erro('editar_erro_ordem');
  if (fim != null && fim <= ini) return erro('editar_erro_ordem');
  if (ini > agora || (fim != null && fim > agora)) return erro('editar_erro_futuro');
  let outros = regs.filter(x => x && x !== r && TIPOS.includes(x.tipo) && typeof x.inicio === 'number').sort((a, b) => a.inicio - b.inicio);
  let nFim = fim == null ? agora : fim, ab = null;
  for (let i = 0; i < outros.length; i++) {
    let x = outros[i], xf = x.fim != null ? x.fim : outros[i + 1] ? outros[i + 1].inicio : agora;
    if (!(x.inicio < nFim && xf > ini)) continue;
    if (x.fim == null && !outros[i + 1] && fim != null && ini > x.inicio) { ab = x; continue; }
    return x.inicio < ini ? erro('editar_erro_antes', t('tipo_' + x.tipo), quando(xf, ini))
      : erro('editar_erro_depois', t('tipo_' + x.tipo), quando(x.inicio, ini));
  }
  if (ab) {
    ab.fim = ini;
    let cauda = {id: uuid(), tipo: ab.tipo, inicio: fim, fim: null};
    if (ab.pais) cauda.pais = ab.pais;
    regs.push(cauda);
  }
  let alvo = r || {id: uuid()};
  Object.assign(alvo, {tipo, inicio: ini, fim});
  let texto = (k, v) => { if (typeof v === 'string' && v.trim()) alvo[k] = v.trim(); else if (k in n) delete alvo[k]; };
  texto('local', n.local);
  texto('pais', n.pais);
  texto('nota', n.nota);
  if (n.posicao && typeof n.posicao === 'object' && isFinite(n.posicao.lat) && isFinite(n.posicao.lng)) {
    alvo.posicao = {lat: Number(n.posicao.lat), lng: Number(n.posicao.lng), precisao: Math.round(Number(n.posicao.precisao) || 0)};
  }
  if (!r) regs.push(alvo);
  return comDados(doc, {id: alvo.id});
};

// TC.apagarRegisto(documento, id): tira o registo; {dados, aviso} (o desfazer é do Kotlin). "null" se não existe.
TC.apagarRegisto = function (documento, id) {
  let doc = ler(documento), regs = registos(doc), i = regs.findIndex(x => x && x.id === id);
  if (i < 0) return 'null';
  let r = regs.splice(i, 1)[0];
  return comDados(doc, {aviso: t('aviso_apagado', t('tipo_' + r.tipo) + ', ' + faixa(r.inicio, r.fim, inicioDia(r.inicio)))});
};

// ── Tipos de dia: férias, folgas, feriados, baixa, faltas, formação ──

// espacosVazios(doc, de, ate, agora): os espaços sem registo entre de (00:00) e o fim de ate (até agora).
function espacosVazios(doc, de, ate, agora) {
  let b = Math.min(somarDias(ate, 1), agora), cur = de, out = [];
  if (b <= de) return out;
  for (let x of linhaTempo(registos(doc), agora)) {
    if (x.tipo === 'descanso' || x.fim <= cur) continue;
    if (x.ini >= b) break;
    if (x.ini > cur) out.push({ini: cur, fim: x.ini});
    cur = x.fim;
  }
  if (cur < b) out.push({ini: cur, fim: b});
  return out.filter(g => g.fim - g.ini >= MIN);
}

// TC.janelaTipoDia(documento, diaVisto, agora): a janela do tipo de dia, aberta no dia visto.
TC.janelaTipoDia = function (documento, diaVisto, agora) {
  let doc = ler(documento), dia = inicioDia(diaVisto == null ? agora : diaVisto), d = tipoDoDia(doc, iso(dia));
  return JSON.stringify({titulo: t('dia_tipo_titulo'), cancelar: t('janela_cancelar'), botao: t('janela_guardar'), nota: t('dia_tipo_nota_janela'),
    rotulos: {tipo: t('dia_tipo_tipo'), de: t('dia_tipo_de'), ate: t('dia_tipo_ate'), ateNota: t('dia_tipo_ate_nota'), nota: t('dia_tipo_nota'),
      preencher: t('dia_tipo_preencher')},
    tipos: [['', t('dia_tipo_trabalho')]].concat(TIPOS_DIA.map(k => [k, t('tipo_dia_' + k)])),
    tipo: d ? d.tipo : '', de: iso(dia), ate: iso(dia), notaDia: d && d.nota ? String(d.nota).slice(0, 200) : ''});
};

// TC.espacosTipoDia(documento, tipo, de, ate, agora): o aviso de que há espaços vazios a preencher ("" se não há).
// Vai em `aviso` e em `nota` (cada chamador lê um).
TC.espacosTipoDia = function (documento, tipo, de, ate, agora) {
  let a = deIso(de), b = deIso(ate), s = '';
  if (DIA_PREENCHE.includes(tipo) && a != null && b != null && b >= a) {
    let g = espacosVazios(ler(documento), a, b, agora);
    if (g.length) s = t('dia_tipo_preencher_nota', dur(g.reduce((x, y) => x + y.fim - y.ini, 0)));
  }
  return JSON.stringify({aviso: s, nota: s});
};

// TC.guardarTipoDia(documento, tipo, de, ate, nota, preencher, agora): marca (tipo "" tira) o tipo dos dias de..ate;
// com preencher, os espaços vazios desses dias ficam registos de repouso.
TC.guardarTipoDia = function (documento, tipo, de, ate, nota, preencher, agora) {
  let doc = ler(documento), a = deIso(de), b = deIso(ate);
  if (a == null || b == null || b < a || b > somarDias(a, 366)) return erro('dia_tipo_erro_ordem');
  tipo = TIPOS_DIA.includes(tipo) ? tipo : '';
  nota = typeof nota === 'string' ? nota.trim().slice(0, 200) : '';
  let chaves = [];
  for (let d = a; d <= b; d = inicioDia(somarDias(d, 1))) chaves.push(iso(d));
  let dias = (Array.isArray(doc.tipos_dia) ? doc.tipos_dia : []).filter(x => x && x.data && !chaves.includes(x.data));
  if (tipo) for (let k of chaves) dias.push(nota ? {data: k, tipo, nota} : {data: k, tipo});
  doc.tipos_dia = dias.sort((x, y) => x.data < y.data ? -1 : x.data > y.data ? 1 : 0);
  let k = 0;
  if (preencher === true && DIA_PREENCHE.includes(tipo)) {
    for (let g of espacosVazios(doc, a, b, agora)) { registos(doc).push({id: uuid(), tipo: 'repouso', inicio: g.ini, fim: g.fim, origem: 'tipo_dia'}); k++; }
  }
  let aviso = !tipo ? t('dia_tipo_tirado') : chaves.length === 1 ? t('dia_tipo_feito_1', t('tipo_dia_' + tipo), data(a))
    : t('dia_tipo_feito_n', t('tipo_dia_' + tipo), chaves.length);
  if (k) aviso += ' ' + t('dia_tipo_preenchido');
  return comDados(doc, {aviso});
};

// ── Semana ──

// TC.semana(documento, agora, camiao, doColega): a vista do ecrã Semana (VistaSemana.de).
TC.semana = function (documento, agora, camiao, doColega) {
  let doc = ler(documento), q = quemVer(doc, camiao, doColega), A = analisar(doc, agora, q.regs, q.dupla);
  let semValor = '--:--', nada = A.vazio || A.fora;
  // As jornadas desde o fim do último repouso semanal acabado (sem ele, as das últimas duas semanas, até 14).
  let base = A.rs.conhecido ? A.rs.prazo - A.rs.dias * DIA : null;
  let js = A.vazio ? [] : A.jornadas.filter(j => base != null ? j.ini >= base : j.ini >= somarDias(agora, -14));
  let cortadas = js.length > 14;
  if (cortadas) js = js.slice(-14);
  let lista = js.map((j, i) => {
    let r = j.repouso, notas = [];
    if (j.alargada) notas.push(t('semana_dia_10h', j.alargada));
    if (j.fim == null) notas.push(t('semana_a_decorrer'));
    else if (r) {
      if (r.tipo === 'semanal') notas.push(t(chaveRepouso(r)));
      else if (r.tipo === 'reduzido') notas.push(t('semana_repouso_reduzido', r.n));
      else if (r.tipo === 'fracionado') notas.push(t('repousos_fracionado'));
      if (r.tarde && r.tipo !== 'semanal') notas.push(t('semana_devia', quando(j.prazo - 9 * H, agora)));
      if (r.aberto) notas.push(t('semana_a_decorrer'));
    }
    return {n: i + 1, rotulo: t('semana_jornada', i + 1), dia: quando(j.ini, agora) + ' – ' + (j.fim == null ? t('registo_agora') : inicioDia(j.fim) === inicioDia(j.ini) ? hora(j.fim) : quando(j.fim, agora)),
      conducao: dur(j.conducao), repouso: r ? dur(r.dur) : '', alargada: j.alargada > 0,
      reduzido: !!r && (r.tipo === 'reduzido' || (r.tipo === 'semanal' && r.dur < 45 * H)), aberto: j.fim == null || !!(r && r.aberto),
      atual: j === A.jornada, nota: notas.join(' · ')};
  });
  let jornadas = {titulo: t('semana_jornadas'), vazio: t('semana_vazio'), conducao: t('semana_conducao'), repouso: t('semana_repouso'), lista,
    nota: cortadas ? t('semana_jornadas_ultimas', lista.length) : base != null && !A.vazio ? t('semana_desde', quando(base, agora)) : A.vazio ? '' : t('semana_sem_semanal')};
  // Marcas: dias de 10 h (na semana fixa) e repousos reduzidos (até ao próximo semanal) que ainda restam.
  let w = semanaDe(A, inicioSemana(agora)), wp = semanaDe(A, inicioSemana(somarDias(inicioSemana(agora), -1)));
  let l10 = Math.max(0, 2 - w.alargadas), lr = A.rd.reduzLivres;
  let marcas = [
    {icone: 'volante', cor: l10 ? 'conducao' : 'forte', rotulo: t('semana_alargadas'), livres: l10, total: 2, texto: t('semana_alargadas_livres')},
    {icone: 'cama', cor: lr ? 'repouso' : 'forte', rotulo: t('semana_reduzidos'), livres: lr, total: 3, texto: t('semana_reduzidos_livres')},
  ];
  // O que ainda pode conduzir.
  let s = A.seguida, d = A.dia, sv = A.semana, resta = x => dur(Math.max(0, x));
  let fSeg = s.pausa && s.pausa.feita ? s.limite : s.limite - s.feito;
  let conducao = {titulo: t('semana_falta_titulo'), fonte: t('fonte_r561'), nota: A.fora ? t('semana_fora_561') : '', linhas: nada ? [] : [
    {rotulo: t('semana_falta_seguida'), valor: resta(fSeg), classe: nivel(fSeg), nota: s.noite ? t('semana_seguida_noturna') : s.p1 ? t('instr_parte2') : t('instr_de', dur(s.limite))},
    {rotulo: t('semana_falta_dia'), valor: resta(d.limite - d.feito), classe: nivel(d.limite - d.feito, 30 * MIN, 15 * MIN), nota: t('instr_de', dur(d.limite))},
    {rotulo: t('semana_falta_semana'), valor: resta(sv.livre56), classe: nivel(sv.livre56, 3 * H, H), nota: t('instr_de', '56 h')},
    {rotulo: t('semana_falta_duas_semanas'), valor: resta(sv.livre90), classe: nivel(sv.livre90, 3 * H, H), nota: t('instr_de', '90 h')},
  ]};
  // Repousos: o diário e o semanal a cumprir, e a pergunta do semanal.
  let linhasRepousos = [];
  if (!nada) {
    let p = A.parada, rd = A.rd, rs = A.rs;
    if (p && p.modo === 'repouso') {
      linhasRepousos.push({rotulo: t('semana_rd_em', quando(p.ini, agora)), valor: dur(p.dur), classe: p.feita ? 'ok' : '',
        nota: p.feita ? '' : t('instr_repouso_completo', quando(p.ini + p.alvo, agora))});
    } else if (!rd.emRepouso) {
      linhasRepousos.push({rotulo: t('semana_rd_regular', dur(rd.dur)), valor: quando(rd.inicio, agora), classe: nivel(rd.inicio - agora, H, 15 * MIN),
        nota: rd.tipo === 'fracionado' ? t('repousos_fracionado') : rd.tipo === 'equipa' ? t('repousos_equipa') : ''});
      if (rd.inicioReduzido) linhasRepousos.push({rotulo: t('semana_rd_25h'), valor: quando(rd.inicioReduzido, agora), classe: nivel(rd.inicioReduzido - agora, 30 * MIN, 10 * MIN), nota: t('semana_rd_25h_uso', rd.reduzLivres)});
    }
    if (!rs.emRepouso) {
      if (rs.conhecido) {
        let ult = A.semanais.length ? A.semanais[A.semanais.length - 1] : null;
        linhasRepousos.push({rotulo: t(rs.dias === 12 ? 'semana_rs_12dias' : 'semana_rs_em'), valor: quando(rs.prazo, agora), classe: nivel(rs.prazo - agora, 12 * H, 2 * H),
          nota: rs.apos12 ? t('semana_rs_apos_12dias') : ult && !ult.regular && rs.minimo >= 45 * H ? t('semana_rs_dois_reduzidos') : t('semana_rs_minimo', dur(rs.minimo))});
      } else linhasRepousos.push({rotulo: t('semana_sem_semanal'), valor: semValor, classe: '', nota: ''});
    }
  }
  let repousos = {titulo: t('semana_repousos_titulo'), fonte: t('fonte_art8_6'), nota: '', linhas: linhasRepousos};
  let pq = perguntaSemanal(doc, A, q.soLeitura);
  if (pq) repousos.pergunta = pq;
  // Compensações dos semanais reduzidos (das últimas semanas: as por pagar e as pagas).
  let lc = A.semanais.filter(x => x.divida && !x.aberto && (!x.pagoEm || x.pagoEm > somarDias(agora, -28))).map(x => ({
    rotulo: t('semana_comp_devia', data(x.ini)), valor: dur(x.divida),
    classe: x.pagoEm ? 'ok' : nivel(x.prazoComp - agora, 7 * DIA, DIA),
    nota: x.pagoEm ? t('semana_comp_esta', quando(x.pagoEm, agora)) : x.prazoComp < agora ? t('semana_comp_atraso', data(x.prazoComp - 1)) : t('semana_comp_proxima', data(x.prazoComp - 1))}));
  let compensacao = {titulo: t('semana_comp_titulo'), fonte: t('fonte_art8_6'), nota: t(lc.length ? 'semana_comp_tres' : 'semana_comp_nota'), linhas: lc};
  let v = {semValor, instrumentos: nada ? [] : instrumentos(A).filter(i => i.id === 'semana' || i.id === 'duas_semanas'),
    jornadas, marcas, conducao, repousos, compensacao,
    semanas: {titulo: t('semanas_titulo'), fonte: t('semanas_fonte'), vazio: t('semanas_vazio'), itens: nada ? [] : [
      medir(t('semanas_esta'), w.conducao, 56 * H, t(FONTE.semana), '', true, 3 * H, H),
      medir(t('semanas_duas'), w.conducao + wp.conducao, 90 * H, t(FONTE.duas), '', true, 3 * H, H),
      medir(t('semanas_semana_de', dataCurta(wp.ini)), wp.conducao, 56 * H, t(FONTE.semana), '', false),
    ]},
    soLeitura: q.soLeitura};
  if (!nada) v.trabalho = medir(t('medidor_trabalho_semana'), w.trabalho, 60 * H, t(FONTE.trab_semana),
    t('medidor_trabalho_semana_baixa', dur(A.trab.media), A.trab.nSemanas), true, 5 * H, H);
  if (q.escolha) v.escolha = q.escolha;
  return JSON.stringify(v);
};

Object.assign(TEXTOS.pt, {
  _dias_longos: 'domingo|segunda-feira|terça-feira|quarta-feira|quinta-feira|sexta-feira|sábado', _escolhe: '—',
  dia_titulo: '{0}', dia_titulo_hoje: 'Hoje', dia_titulo_ontem: 'Ontem', dia_data: '{0}, {1}',
  dia_hoje: 'Voltar a hoje', dia_anterior: 'Dia anterior', dia_seguinte: 'Dia seguinte',
  hoje_resumo: 'Condução {0} · outro trabalho {1} · disponibilidade {2} · pausas e repouso {3}',
  hoje_vazio: 'Nada registado neste dia.', hoje_segmento: '{0} · {1} · {2}',
  registo_vazio: 'Sem registo', registo_preencher: 'Toque para preencher', registo_agora: 'agora',
  registo_sem_registo: 'Sem registos neste dia.', registo_adicionar: 'Adicionar registo',
  folha_tirar_relatorio: 'Tirar relatório',
  limites_titulo: 'Limites',
  medidor_dia: 'Condução na jornada', medidor_dia_10h: 'pode ir a 10 h (dias de 10 h ainda livres esta semana: {0})',
  medidor_dia_9h: 'já usou os dois dias de 10 h desta semana', medidor_diario_nota: 'dia alargado a 10 h ({0}.º da semana)',
  medidor_semana: 'Condução na semana', medidor_semana_90: 'Condução na semana (limite das 90 h)', medidor_semana_nota: '{0} a {1}',
  medidor_duas_semanas: 'Condução em duas semanas', medidor_duas_nota: 'semana anterior: {0}',
  medidor_trabalho_nota: 'pausas: {0} (precisa de {1})',
  medidor_trabalho_noturno: 'Trabalho na jornada (com trabalho noturno)', medidor_noturno_nota: 'com trabalho noturno: até 10 h',
  medidor_trabalho_seguido: 'Trabalho seguido', medidor_trabalho_semana: 'Trabalho na semana', medidor_trabalho_semana_nota: 'máximo de 60 h numa semana',
  medidor_trabalho_semana_media: 'Média semanal de trabalho', medidor_trabalho_semana_baixa_semanas: 'a média conta 17 semanas: por agora, {0}',
  medidor_trabalho_semana_baixa: 'média: {0} por semana (semanas contadas: {1}; até 48 h)',
  repousos_titulo: 'Repousos', repousos_em_curso: 'Repouso em curso', repousos_diario: 'Repouso diário', repousos_comecar_ate: 'Começar até {0}',
  repousos_para_11: '11 h seguidas (ou 3 h + 9 h)', repousos_pode_reduzir: 'ou 9 h (reduzido) a começar até {0}: restam {1} reduzidos',
  repousos_fracionado: 'fracionado: a 2.ª parte tem de ter 9 h', repousos_equipa: 'em equipa: 9 h dentro de 30 h',
  repousos_reduzidos: 'Repousos diários reduzidos desde o último semanal', repousos_semanal: 'Repouso semanal',
  repousos_semanal_ate: 'Começar até {0}', repousos_sem_semanal: 'Ainda não se sabe quando foi o último',
  repousos_tem_regular: 'tem de ser regular (45 h)', repousos_compensar: 'Compensar {0} de semanal reduzido',
  repousos_pergunta: 'Antes do primeiro registo ({0}) fez um repouso semanal?', repousos_sim: 'Sim', repousos_nao: 'Não',
  repouso_tipo_diario_regular: 'Repouso diário regular', repouso_tipo_diario_reduzido: 'Repouso diário reduzido',
  repouso_tipo_diario_equipa: 'Repouso diário em equipa', repouso_tipo_semanal_regular: 'Repouso semanal regular',
  repouso_tipo_semanal_reduzido: 'Repouso semanal reduzido',
  dupla_tempos_de: 'Tempos de', dupla_so_ver: 'Só para ver: os registos do colega mudam-se no telemóvel dele.',
  inserir_titulo: 'Novo registo', inserir_nota: 'Registe uma atividade que ficou por marcar.', inserir_botao: 'Adicionar',
  editar_titulo: 'Editar registo', editar_atividade: 'Atividade', editar_inicio: 'Início', editar_fim: 'Fim',
  editar_a_decorrer: 'A decorrer: o fim marca-se com a atividade seguinte.', editar_local: 'Local', editar_local_dica: 'Cidade, empresa, área de serviço…',
  editar_usar_posicao: 'Usar a posição atual', editar_a_localizar: 'A localizar…', editar_sem_posicao: 'Não foi possível saber a posição.',
  editar_pais: 'País', editar_pais_nota: 'O país onde a atividade começou (o tacógrafo também o pede).', editar_nota: 'Nota',
  editar_apagar: 'Apagar registo', editar_apagar_confirmar: 'Tocar de novo para apagar',
  editar_erro_ordem: 'O fim tem de ficar depois do início.', editar_erro_futuro: 'A hora não pode ficar no futuro.',
  editar_erro_antes: 'O início fica por cima do registo anterior ({0}, até {1}).',
  editar_erro_depois: 'O fim fica por cima do registo seguinte ({0}, desde {1}).',
  aviso_apagado: 'Apagado: {0}',
  dia_tipo_titulo: 'Tipo de dia', dia_tipo_nota_janela: 'Marque férias, folgas, feriados, baixa, faltas ou formação, num dia ou em vários seguidos.',
  dia_tipo_tipo: 'Tipo', dia_tipo_de: 'De', dia_tipo_ate: 'Até', dia_tipo_ate_nota: 'Para um só dia, deixe igual ao início.',
  dia_tipo_nota: 'Nota (opcional)', dia_tipo_preencher: 'Preencher os espaços vazios com repouso',
  dia_tipo_preencher_nota: 'Há {0} sem registo nestes dias: ficam registados como repouso.', dia_tipo_trabalho: 'Dia de trabalho (sem marca)',
  dia_tipo_botao: 'Marcar o tipo de dia', dia_tipo_mudar: 'Mudar o tipo de dia', dia_tipo_erro_ordem: 'O último dia tem de ser igual ou depois do primeiro (no máximo um ano).',
  dia_tipo_feito_1: '{0}: {1}', dia_tipo_feito_n: '{0}: {1} dias', dia_tipo_tirado: 'Marca do dia tirada.',
  dia_tipo_preenchido: 'Os espaços vazios ficaram como repouso.',
  tipo_dia_ferias: 'Férias', tipo_dia_folga: 'Folga', tipo_dia_feriado: 'Feriado', tipo_dia_baixa: 'Baixa', tipo_dia_falta: 'Falta',
  tipo_dia_formacao: 'Formação',
  semana_jornadas: 'Jornadas', semana_jornada: 'Jornada {0}', semana_conducao: 'Condução', semana_repouso: 'Repouso',
  semana_vazio: 'Ainda sem registos.', semana_desde: 'Desde o último repouso semanal ({0}).', semana_sem_semanal: 'Repouso semanal: ainda sem nenhum registado',
  semana_jornadas_ultimas: 'As últimas {0} jornadas.', semana_a_decorrer: 'a decorrer', semana_dia_10h: 'dia alargado a 10 h ({0}.º da semana)',
  semana_repouso_reduzido: '{0}.º repouso reduzido', semana_devia: 'o repouso devia ter começado até {0}',
  semana_alargadas: 'Dias de 10 h', semana_alargadas_livres: 'Ainda livres esta semana (até domingo).',
  semana_reduzidos: 'Repousos diários reduzidos', semana_reduzidos_livres: 'Ainda livres até ao próximo repouso semanal.',
  semana_falta_titulo: 'Ainda pode conduzir', semana_falta_seguida: 'Até à pausa', semana_falta_dia: 'Nesta jornada',
  semana_falta_semana: 'Nesta semana', semana_falta_duas_semanas: 'Nesta e na semana anterior',
  semana_fora_561: 'Linha regular até 50 km: fora dos limites do Regulamento 561.', semana_seguida_noturna: 'à noite, com a derrogação dos 12 dias: 3 h',
  semana_repousos_titulo: 'Repousos a cumprir', semana_rd_em: 'Em repouso desde {0}', semana_rd_regular: 'Repouso diário ({0}): começar até',
  semana_rd_25h: 'Repouso reduzido (9 h): começar até', semana_rd_25h_uso: 'gasta um dos reduzidos (restam {0})',
  semana_rs_em: 'Repouso semanal: começar até', semana_rs_12dias: 'Repouso semanal (12 dias): começar até',
  semana_rs_minimo: 'pelo menos {0}', semana_rs_apos_12dias: 'depois dos 12 dias: 45 h + 24 h seguidas',
  semana_rs_dois_reduzidos: 'o último foi reduzido: este tem de ser regular (45 h)', semana_ate: 'até {0}',
  semana_comp_titulo: 'Compensações', semana_comp_nota: 'Sem repousos semanais reduzidos por compensar.',
  semana_comp_tres: 'Cada redução compensa-se em bloco, colada a um repouso de 9 h ou mais, até ao fim da 3.ª semana seguinte.',
  semana_comp_nota_par: 'em bloco, colado a um repouso de 9 h ou mais', semana_comp_devia: 'Semanal reduzido de {0}',
  semana_comp_esta: 'compensado: {0}', semana_comp_proxima: 'compensar até {0}', semana_comp_atraso: 'passou o prazo ({0})',
  semanas_titulo: 'Semanas', semanas_fonte: 'Reg. (CE) 561/2006, art. 6.º, n.os 2 e 3', semanas_vazio: 'Ainda sem condução registada.',
  semanas_esta: 'Esta semana', semanas_duas: 'Esta e a anterior', semanas_semana_de: 'Semana de {0}',
});
// ══ fim: Tempos e Semana ══

// ══ Tacógrafo (.ddd) ══
// O cartão de condutor do tacógrafo. TC.importarDDD lê o ficheiro de descarga do cartão (.ddd:
// Reg. (CEE) 3821/85, anexo 1B, e Reg. (UE) 2016/799, anexo 1C) e junta os dias ao documento, ao lado
// dos registos da app (não os muda): doc.tacografo = {cartao: {numero, condutor, titular, estado,
// validade: iso, descarga: ms|null, importado: ms}, dias: [{id, numero, titular, data: iso UTC, ini, fim,
// km, atividades: [{tipo, ini, fim}]}], anexos: [ficha]}. tacoDoDia e tacografoBloco fazem as partes
// da vista dos Tempos (chamadas por TC.tempos); TC.usarTacografo põe o dia do cartão no lugar do da app.

// base64(texto): os bytes do texto Base64 (o Rhino não tem atob).
function base64(s) {
  const A = 'ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/';
  let v = {}, out = [], acc = 0, n = 0;
  for (let i = 0; i < 64; i++) v[A.charAt(i)] = i;
  v['-'] = 62; v['_'] = 63;
  for (let i = 0; i < s.length; i++) {
    let c = s.charAt(i);
    if (c === '=') break;
    let x = v[c];
    if (x === undefined) { if (/\s/.test(c)) continue; return null; }
    acc = (acc << 6 | x) & 0xFFFFFF;
    if ((n += 6) >= 8) { n -= 8; out.push(acc >> n & 0xFF); }
  }
  return out;
}

const TACO_PAISES = ['', 'AT', 'AL', 'AD', 'AM', 'AZ', 'BE', 'BG', 'BA', 'BY', 'CH', 'CY', 'CZ', 'DE', 'DK', 'ES', 'EE', 'FR',
  'FI', 'LI', 'FO', 'GB', 'GE', 'GR', 'HU', 'HR', 'IT', 'IE', 'IS', 'KZ', 'LU', 'LT', 'LV', 'MT', 'MC', 'MD', 'MK', 'NO', 'NL',
  'PT', 'PL', 'RO', 'SM', 'RU', 'SE', 'SK', 'SI', 'TM', 'TR', 'UA', 'VA', 'YU', 'ME', 'RS'];
// Atividade do cartão ('aa'): 00 pausa/repouso, 01 disponibilidade, 10 trabalho, 11 condução.
const TACO_ATIVIDADE = ['pausa', 'disponibilidade', 'outro_trabalho', 'conducao'];

// lerDDD(bytes, agora): o ficheiro do cartão lido, ou {erro: chave}. Cada bloco do ficheiro é
// FID (2 bytes) · apêndice (1: 0/1 dados/assinatura da 1.ª geração, 2/3 da 2.ª) · comprimento (2) · dados.
function lerDDD(b, agora) {
  // um ficheiro da unidade do veículo começa pelo pedido de descarga 76 0x (1.ª geração) ou 76 2x/3x
  if (b.length > 1 && b[0] === 0x76 && [0, 2, 3].includes(b[1] >> 4) && (b[1] & 15) >= 1 && (b[1] & 15) <= 5) return {erro: 'taco_erro_camiao'};
  let ef = {}, i = 0;
  while (i < b.length) {
    if (i + 5 > b.length) { if (b.slice(i).every(x => x === 0)) break; return {erro: 'taco_erro_formato'}; }
    let fid = b[i] << 8 | b[i + 1], ap = b[i + 2], n = b[i + 3] << 8 | b[i + 4];
    if (ap > 3 || i + 5 + n > b.length) return {erro: 'taco_erro_formato'};
    if (ap % 2 === 0 && (!ef[fid] || ap === 2)) ef[fid] = b.slice(i + 5, i + 5 + n);   // a 2.ª geração ganha
    i += 5 + n;
  }
  let id = ef[0x0520];
  if (!id || id.length < 143) return {erro: 'taco_erro_formato'};
  let u16 = (a, k) => a[k] << 8 | a[k + 1];
  let tempo = (a, k) => (a[k] * 16777216 + (a[k + 1] << 16 | a[k + 2] << 8 | a[k + 3])) * 1000;
  let texto = (a, k, n) => { let s = ''; for (let j = k; j < k + n; j++) s += String.fromCharCode(a[j]); return s.replace(/[\u0000\u00ff]/g, ' ').trim(); };
  // EF_Identification: estado emissor, número, ..., validade; depois apelido e nomes (1 byte de página de código + 35).
  let c = {estado: TACO_PAISES[id[0]] || '', numero: texto(id, 1, 16), condutor: texto(id, 1, 14), validade: tempo(id, 61),
    apelido: texto(id, 66, 35), nomes: texto(id, 102, 35)};
  c.titular = (c.nomes + ' ' + c.apelido).trim();
  if (!c.condutor) return {erro: 'taco_erro_formato'};
  let dl = ef[0x050E];
  c.descarga = dl && dl.length >= 4 ? tempo(dl, 0) || null : null;

  // EF_Driver_Activity_Data: ponteiros do registo mais antigo e do mais recente e o buffer circular dos dias
  // (cada dia: comprimento do anterior, o seu, data, contador de presença, km, e as mudanças de 2 bytes).
  let ad = ef[0x0504], dias = [];
  if (ad && ad.length > 16) {
    let buf = ad.slice(4), L = buf.length, at = k => buf[(k % L + L) % L];
    let w = k => at(k) << 8 | at(k + 1);
    let antigo = u16(ad, 0), pos = u16(ad, 2);
    for (let volta = 0; volta <= L / 12 && pos < L; volta++) {
      let ant = w(pos), len = w(pos + 2);
      if (len < 12 || len > L || len % 2) break;
      let ini = (at(pos + 4) * 16777216 + (at(pos + 5) << 16 | at(pos + 6) << 8 | at(pos + 7))) * 1000;
      let mud = [];
      for (let k = 12; k < len; k += 2) mud.push(w(pos + k));
      if (ini > 0 && ini % DIA === 0) dias.unshift({ini, km: w(pos + 10), mud});
      if (pos === antigo || !ant) break;
      pos = ((pos - ant) % L + L) % L;
    }
  }
  let fimUlt = Math.min(agora, dias.length ? dias[dias.length - 1].ini + DIA : agora);
  dias = dias.map((d, k) => {
    let fim = k === dias.length - 1 ? fimUlt : d.ini + DIA, atv = [];
    let mud = [], ult = 0;   // as mudanças por ordem de hora (uma fora de ordem não conta)
    for (let v of d.mud) { let m = v & 0x7FF; if (m < 1440 && m >= ult) { mud.push(v); ult = m; } }
    mud.forEach((v, j) => {
      let a = d.ini + (v & 0x7FF) * MIN, e = Math.min(fim, j + 1 < mud.length ? d.ini + (mud[j + 1] & 0x7FF) * MIN : d.ini + DIA);
      // cartão fora ('p') com atividade desconhecida ('c'): sem cartão; fora com 'c' a 0 é uma entrada manual
      let tipo = v & 0x2000 && v & 0x4000 ? 'sem_cartao' : TACO_ATIVIDADE[v >> 11 & 3];
      if (e <= a) return;
      let u = atv[atv.length - 1];
      if (u && u.tipo === tipo && u.fim === a) u.fim = e; else atv.push({tipo, ini: a, fim: e});
    });
    // no dia da descarga, o que o cartão sabe acaba na hora da descarga (quando é depois da última mudança)
    if (k === dias.length - 1 && atv.length && c.descarga && c.descarga > atv[atv.length - 1].ini && c.descarga < fim) atv[atv.length - 1].fim = fim = c.descarga;
    return {data: new Date(d.ini).toISOString().slice(0, 10), ini: d.ini, fim, km: d.km, atividades: atv};
  }).filter(d => d.atividades.some(a => a.tipo !== 'sem_cartao'));
  if (!dias.length) return {erro: 'taco_erro_sem_dias'};
  c.validade = c.validade ? new Date(c.validade).toISOString().slice(0, 10) : '';
  return {cartao: c, dias};
}

// nomeSimples(s): as palavras de um nome, sem acentos nem maiúsculas.
function nomeSimples(s) {
  return String(s || '').toLowerCase().normalize('NFD').replace(/[\u0300-\u036f]/g, '').split(/[^a-z0-9]+/).filter(x => x.length > 1);
}
// mesmoTitular(doc, c): o cartão é do condutor do perfil (o mesmo número de condutor que o cartão guardado,
// ou o nome do perfil dentro do nome do titular). Sem nome nem cartão guardado não há com que comparar.
function mesmoTitular(doc, c) {
  let g = (doc.tacografo || {}).cartao, nome = nomeSimples((doc.perfil || {}).nome), tit = nomeSimples(c.titular);
  if (g && g.condutor === c.condutor) return true;
  if (nome.length && nome.every(x => tit.includes(x))) return true;
  if (g && nomeSimples(g.titular).join(' ') === tit.join(' ')) return true;
  return !nome.length && !g;
}

// TC.importarDDD(documento, b64, ficha, mesmo, agora): {erro} | {outro: pergunta} | {ficha, dados, aviso}.
TC.importarDDD = function (documento, b64, ficha, mesmo, agora) {
  let bytes = base64(String(b64 || ''));
  if (!bytes || bytes.length < 10) return erro('taco_erro_formato');
  let f = lerDDD(bytes, agora);
  if (f.erro) return erro(f.erro);
  let doc = ler(documento), c = f.cartao, proprio = mesmoTitular(doc, c);
  if (!proprio && !mesmo) {
    return JSON.stringify({outro: {titulo: t('taco_outro_titulo'), texto: t('taco_outro_texto', c.titular, c.numero, (doc.perfil || {}).nome || ''),
      botao: t('taco_importar_mesmo'), cancelar: t('janela_cancelar')}});
  }
  let tc = doc.tacografo = Object.assign({}, doc.tacografo);
  tc.dias = Array.isArray(tc.dias) ? tc.dias.slice() : [];
  let novos = 0;
  for (let d of f.dias) {
    let id = c.condutor + ':' + d.data, k = tc.dias.findIndex(x => x && x.id === id);
    let dia = Object.assign({id, numero: c.numero, titular: c.titular}, d);
    if (k < 0) { tc.dias.push(dia); novos++; }
    else if (JSON.stringify(tc.dias[k].atividades) !== JSON.stringify(d.atividades) && d.fim >= tc.dias[k].fim) { tc.dias[k] = dia; novos++; }
  }
  tc.dias.sort((a, b) => a.ini - b.ini);
  let extra = '';
  if (proprio) {
    let g = tc.cartao || {};
    tc.cartao = {numero: c.numero, condutor: c.condutor, titular: c.titular, estado: c.estado, validade: c.validade,
      descarga: Math.max(c.descarga || 0, g.condutor === c.condutor ? g.descarga || 0 : 0) || null, importado: agora};
    if (guardarValidade(doc, c, agora)) extra = ' ' + t('taco_validade_guardada', data(deIso(c.validade)));
  }
  if (!novos) return comDados(doc, {ficha: false, aviso: t('taco_nada_novo') + extra});
  if (ficha && ficha.id) tc.anexos = (Array.isArray(tc.anexos) ? tc.anexos : []).concat([ficha]);
  let n = t(novos === 1 ? 'taco_dias_1' : 'taco_dias_n', novos);
  return comDados(doc, {ficha: !!(ficha && ficha.id), aviso: (proprio ? t('taco_importado', n) : t('taco_importar_outro', n, c.titular)) + extra});
};

// guardarValidade(doc, c, agora): a validade do cartão vai para o documento "cartão de condutor" (os avisos de
// validade contam com ela). true quando mudou.
function guardarValidade(doc, c, agora) {
  if (!deIso(c.validade)) return false;
  if (!Array.isArray(doc.documentos)) doc.documentos = [];
  let d = doc.documentos.find(x => x && x.tipo === 'cartao_condutor');
  if (d && d.validade === c.validade) return false;
  if (d) d.validade = c.validade;
  else doc.documentos.push({id: uuid(), tipo: 'cartao_condutor', criado: agora, nome: t('doc_cartao_condutor'), validade: c.validade, anexos: []});
  return true;
}

// tacoLinha(doc, de, ate): as atividades do cartão entre de e ate, por ordem, com a pausa/repouso do cartão
// separada: um bloco seguido de ≥ 3 h (contado também fora do intervalo) é repouso. Os dias do cartão
// guardado vêm primeiro quando dois cartões têm o mesmo dia.
function tacoLinha(doc, de, ate) {
  let tc = doc.tacografo || {}, meu = (tc.cartao || {}).condutor, vistos = {}, todas = [];
  let dias = (Array.isArray(tc.dias) ? tc.dias : []).filter(d => d && Array.isArray(d.atividades) && d.fim > de - DIA && d.ini < ate + DIA);
  dias.sort((a, b) => (String(b.id).startsWith(meu + ':') ? 1 : 0) - (String(a.id).startsWith(meu + ':') ? 1 : 0));
  for (let d of dias) { if (vistos[d.data]) continue; vistos[d.data] = 1; todas = todas.concat(d.atividades.map(a => Object.assign({}, a))); }
  todas.sort((a, b) => a.ini - b.ini);
  let j = [];
  for (let a of todas) {
    let u = j[j.length - 1];
    if (u && u.tipo === a.tipo && u.fim === a.ini) u.fim = a.fim; else j.push(a);
  }
  for (let a of j) if (a.tipo === 'pausa' && a.fim - a.ini >= 3 * H) a.tipo = 'repouso';
  return j.filter(a => a.fim > de && a.ini < ate).map(a => ({tipo: a.tipo, ini: Math.max(a.ini, de), fim: Math.min(a.fim, ate)}));
}

// a classe de comparação: a app sem registo (descanso), a pausa e o repouso contam todos como repouso
const tacoClasse = tp => REPOUSO.includes(tp) ? 'repouso' : tp;

// tacoDoDia(doc, diaIni, diaFim, agora): o bloco dia.taco do TC.tempos, ou null se o cartão não tem o dia.
function tacoDoDia(doc, diaIni, diaFim, agora) {
  let ate = Math.min(diaFim, agora), L = diaFim - diaIni;
  if (ate <= diaIni) return null;
  let cart = tacoLinha(doc, diaIni, ate);
  if (!cart.length) return null;
  let pc = ms => Math.round((ms - diaIni) / L * 100000) / 1000;
  let segs = cart.map(a => ({tipo: a.tipo, esquerda: pc(a.ini), largura: pc(a.fim) - pc(a.ini)}));
  // a app na mesma janela (do primeiro ao último minuto que o cartão cobre), com as horas ao minuto,
  // comparada troço a troço (entre duas mudanças de um ou do outro)
  let w0 = cart[0].ini, w1 = cart[cart.length - 1].fim, aoMin = ms => Math.round(ms / MIN) * MIN;
  let app = linhaTempo(registos(doc), w1).filter(a => a.fim > w0)
    .map(a => ({tipo: a.tipo, ini: aoMin(a.ini), fim: aoMin(a.fim)})).filter(a => a.fim > a.ini);
  let classes = ['conducao', 'outro_trabalho', 'disponibilidade', 'repouso'];
  let soma = {cartao: {}, app: {}}, semCartao = 0, difs = [], temApp = app.some(a => a.tipo !== 'descanso');
  classes.forEach(k => { soma.cartao[k] = 0; soma.app[k] = 0; });
  let pontos = [w0, w1];
  for (let x of cart.concat(app)) pontos.push(Math.max(w0, Math.min(w1, x.ini)), Math.max(w0, Math.min(w1, x.fim)));
  pontos = pontos.sort((x, y) => x - y).filter((x, k) => !k || x !== pontos[k - 1]);
  let ia = 0, ic = 0, cur = null;
  for (let k = 0; k + 1 < pontos.length; k++) {
    let m = pontos[k], passo = pontos[k + 1] - m;
    while (ic < cart.length && cart[ic].fim <= m) ic++;
    while (ia < app.length && app[ia].fim <= m) ia++;
    let c = ic < cart.length && cart[ic].ini <= m ? cart[ic].tipo : null;
    let a = ia < app.length && app[ia].ini <= m ? app[ia].tipo : 'descanso';
    soma.app[tacoClasse(a)] += passo;
    if (c === 'sem_cartao') semCartao += passo;
    else if (c) soma.cartao[tacoClasse(c)] += passo;
    let difere = c && c !== 'sem_cartao' && tacoClasse(c) !== tacoClasse(a);
    if (difere && cur && cur.c === tacoClasse(c) && cur.a === a && cur.fim === m) cur.fim = m + passo;
    else if (difere) difs.push(cur = {c: tacoClasse(c), a, ini: m, fim: m + passo});
    else cur = null;
  }
  // diferenças de um minuto são o arredondamento do tacógrafo: não contam
  difs = difs.filter(d => d.fim - d.ini > MIN);
  let rot = k => k === 'repouso' ? t('taco_pausa_repouso') : t('tipo_' + k);
  let conhecido = classes.some(k => soma.cartao[k] > 0), MOSTRA = 4;
  let titulo = !conhecido ? t('taco_nada_marcado') : !temApp ? t('taco_app_vazia')
    : difs.length ? t(difs.length === 1 ? 'taco_nao_batem_1' : 'taco_nao_batem_n', difs.length) : '';
  return {
    rotuloApp: t('taco_fita_app'), rotuloCartao: t('taco_fita_cartao'), segs,
    colunas: [t('taco_col_cartao'), t('taco_col_app')],
    linhas: classes.map(k => ({rotulo: rot(k), cartao: dur(soma.cartao[k]), app: dur(soma.app[k])})),
    semCartao: semCartao ? t('taco_sem_cartao', dur(semCartao)) : '',
    titulo,
    diferencas: difs.slice(0, MOSTRA).map(d => ({horas: t('taco_de_a', hora(d.ini), hora(d.fim)),
      texto: t('taco_diferenca', rot(d.c), d.a === 'descanso' ? t('taco_diferenca_nada') : rot(tacoClasse(d.a))), dur: dur(d.fim - d.ini)})),
    mais: difs.length > MOSTRA ? t('taco_e_mais', difs.length - MOSTRA) : '',
    batem: conhecido && temApp && !difs.length ? t('taco_batem') : '',
    usar: conhecido && (difs.length || !temApp) ? t('taco_usar') : '',
    nota: t('taco_nota_dia', hora(w0), w1 === diaFim ? '24:00' : hora(w1)),
  };
}

// tacografoBloco(doc, agora): o bloco tacografo do TC.tempos: o cartão guardado, a descarga e os botões.
function tacografoBloco(doc, agora) {
  let tc = doc.tacografo || {}, c = tc.cartao, linhas = [];
  let dias = (Array.isArray(tc.dias) ? tc.dias : []).filter(d => d && typeof d.ini === 'number');
  if (c) {
    linhas.push({rotulo: t('taco_titular'), texto: c.titular || '', nota: ''});
    linhas.push({rotulo: t('taco_numero'), texto: c.numero || '', nota: c.estado || ''});
    let v = deIso(c.validade);
    if (v != null) linhas.push({rotulo: t('taco_validade'), texto: data(v), nota: v < inicioDia(agora) ? t('validades_toca', t('doc_cartao_condutor')) : ''});
    // o cartão tem de ser descarregado pelo menos de 28 em 28 dias (Reg. (UE) 581/2010)
    let nota = t('taco_descarga_nota');
    if (c.descarga) {
      let prazo = somarDias(inicioDia(c.descarga), 28), falta = Math.round((prazo - inicioDia(agora)) / DIA);
      nota = falta < 0 ? t('taco_descarga_passou', t(-falta === 1 ? 'un_dia' : 'un_dias', -falta))
        : falta === 0 ? t('taco_descarga_hoje') : t('taco_descarga_ate', data(prazo), t(falta === 1 ? 'un_dia' : 'un_dias', falta));
    }
    linhas.push({rotulo: t('taco_descarga'), texto: c.descarga ? data(c.descarga) : '—', nota});
  }
  if (dias.length) {
    let de = dias[0].ini, ate = dias[dias.length - 1].ini;
    linhas.push({rotulo: t('taco_dados'), texto: t('taco_de_a', data(de), data(ate)),
      nota: t(dias.length === 1 ? 'taco_dias_1' : 'taco_dias_n', dias.length) + (agora - dias[dias.length - 1].fim > 7 * DIA ? ' · ' + t('taco_antigo') : '')});
  }
  return {
    titulo: t('taco_titulo'), linhas, vazio: c || dias.length ? '' : t('taco_vazio'), importar: t('taco_importar'),
    primeiro: !c && !dias.length, comoTirar: t('taco_como_tirar'),
    ajuda: {titulo: t('taco_ajuda_titulo'), textos: [t('taco_ajuda_leitor'), t('taco_ajuda_empresa'), t('taco_ajuda_depois')], botao: t('taco_importar')},
    usarJanela: {titulo: t('taco_usar_titulo'), texto: t('taco_usar_texto'), botao: t('taco_usar_botao')},
    cancelar: t('janela_cancelar'), erroFicheiro: t('taco_erro_ficheiro'),
  };
}

// TC.usarTacografo(documento, diaVisto, agora): no dia visto, onde o cartão sabe a atividade, os registos
// da app dão lugar aos do cartão (cortados, não apagados, fora disso). {dados, aviso} ou {} sem nada a usar.
TC.usarTacografo = function (documento, diaVisto, agora) {
  let doc = ler(documento), ini = diaVisto == null ? inicioDia(agora) : diaVisto;
  let fim = Math.min(somarDias(ini, 1), agora);
  let cart = tacoLinha(doc, ini, fim).filter(a => a.tipo !== 'sem_cartao');
  if (!cart.length) return '{}';
  let regs = registos(doc), novos = [];
  for (let r of regs) {
    if (!r || typeof r.inicio !== 'number') { novos.push(r); continue; }
    // o registo menos os bocados do cartão: fica com o primeiro pedaço, os outros são cópias
    let pedacos = [[r.inicio, r.fim == null ? Infinity : r.fim]];
    for (let a of cart) {
      let restam = [];
      for (let p of pedacos) {
        if (a.fim <= p[0] || a.ini >= p[1]) { restam.push(p); continue; }
        if (p[0] < a.ini) restam.push([p[0], a.ini]);
        if (a.fim < p[1]) restam.push([a.fim, p[1]]);
      }
      pedacos = restam;
    }
    pedacos.forEach((p, k) => {
      let x = k ? Object.assign({}, r, {id: uuid()}) : r;
      x.inicio = p[0]; x.fim = p[1] === Infinity ? null : p[1];
      novos.push(x);
    });
  }
  for (let a of cart) novos.push({id: uuid(), tipo: a.tipo, inicio: a.ini, fim: a.fim, origem: 'tacografo'});
  doc.registos = novos.sort((a, b) => ((a && a.inicio) || 0) - ((b && b.inicio) || 0));
  return comDados(doc, {aviso: t('taco_usado', data(ini))});
};

Object.assign(TEXTOS.pt, {
  taco_titulo: 'Cartão de condutor', taco_vazio: 'Ainda não importou nenhum ficheiro do cartão (.ddd).',
  taco_importar: 'Importar ficheiro .ddd', taco_como_tirar: 'Como tirar o ficheiro?',
  taco_ajuda_titulo: 'Tirar o ficheiro do cartão',
  taco_ajuda_leitor: 'Com um leitor de cartões ligado ao telemóvel ou ao computador, descarregue o cartão de condutor: o ficheiro tem a extensão .ddd.',
  taco_ajuda_empresa: 'Também pode pedir à empresa o ficheiro da última descarga do seu cartão.',
  taco_ajuda_depois: 'Depois escolha o ficheiro: os dias do cartão ficam ao lado dos registos da app, para comparar.',
  taco_titular: 'Titular', taco_numero: 'Número do cartão', taco_validade: 'Válido até',
  taco_validade_guardada: 'Validade do cartão ({0}) guardada nos documentos.',
  taco_descarga: 'Última descarga do cartão', taco_descarga_nota: 'O cartão tem de ser descarregado pelo menos de 28 em 28 dias.',
  taco_descarga_ate: 'Próxima descarga até {0} (faltam {1}).', taco_descarga_hoje: 'A descarga do cartão tem de ser feita hoje.',
  taco_descarga_passou: 'Passaram os 28 dias: a descarga do cartão está em atraso há {0}.',
  taco_dados: 'Dias do cartão', taco_de_a: '{0}–{1}', taco_dias_1: '{0} dia', taco_dias_n: '{0} dias',
  taco_antigo: 'dados antigos: importe uma descarga recente',
  taco_erro_formato: 'Este ficheiro não é uma descarga de cartão de condutor (.ddd).',
  taco_erro_camiao: 'Este ficheiro é a descarga do tacógrafo do camião, não do cartão de condutor.',
  taco_erro_sem_dias: 'O ficheiro do cartão não tem dias de atividade.',
  taco_erro_ficheiro: 'Não foi possível ler o ficheiro escolhido.',
  taco_outro_titulo: 'Cartão de outro condutor',
  taco_outro_texto: 'Este cartão é de {0} (n.º {1}), não do condutor do perfil. Importar os dias na mesma?',
  taco_importar_mesmo: 'Importar na mesma', taco_importar_outro: 'Importados {0} do cartão de {1}.',
  taco_importado: 'Importados {0} do cartão.', taco_nada_novo: 'Nada de novo: todos os dias deste ficheiro já estavam importados.',
  taco_fita_app: 'App', taco_fita_cartao: 'Cartão', taco_col_cartao: 'Cartão', taco_col_app: 'App',
  taco_pausa_repouso: 'Pausa e repouso', taco_sem_cartao: 'Sem cartão no tacógrafo: {0}',
  taco_nada_marcado: 'O cartão não tem atividade marcada neste dia.',
  taco_app_vazia: 'A app não tem registos neste dia: pode usar os do cartão.',
  taco_nao_batem_1: 'Uma diferença entre o cartão e a app', taco_nao_batem_n: '{0} diferenças entre o cartão e a app',
  taco_diferenca: 'Cartão: {0} · App: {1}', taco_diferenca_nada: 'sem registo', taco_e_mais: 'e mais {0}',
  taco_batem: 'O cartão e a app batem certo', taco_usar: 'Usar o dia do cartão',
  taco_nota_dia: 'Comparado das {0} às {1}, ao minuto; diferenças de 1 min não contam.',
  taco_usar_titulo: 'Usar o dia do cartão?', taco_usar_texto: 'Os registos da app deste dia são trocados pelos do cartão, nas horas que o cartão cobre. Pode desfazer a seguir.',
  taco_usar_botao: 'Usar o cartão', taco_usado: 'Dia {0}: registos trocados pelos do cartão.',
});
// ══ fim: Tacógrafo ══

// ══ Despesas, restaurantes, leituras e viagens ══
// O documento nesta parte (linhas com id; Juntar.kt junta-as pelo id):
//  gastos       [{id, tipo: 'abastecimento'|'despesa', data: ms, valor: Number, moeda, pago_por: 'eu'|'empresa'|'pessoal',
//                 categoria (só despesa), litros_a, litros_b, litros_adblue, km (Number|null), descricao, local, pais,
//                 restaurante, parque, avaliacao, posicao {lat, lng, precisao}|null, viagem_id|null, anexos: [ficha], criado}]
//  restaurantes [{id, nome, local, pais, parque: 'sim'|'nao'|'', avaliacao: 0–5, nota, posicao|null, criado}]
//  viagens      [{id, estado: 'aberta'|'terminada', tipo (serviço de passageiros)|null, origem, destino, regresso,
//                 km_previstos, km_inicio, km_fim (Number|null), referencia, matricula_trator, matricula_reboque,
//                 mercadoria, temperatura, valor_viagem (Number|null), partida: ms, descarga: ms|null, em_equipa, adr,
//                 ida_volta, ltflow, paragens: [{id, tipo: 'carga'|'descarga'|'paragem', nome, quando: ms|null}],
//                 etapas: {origem|destino|regresso|<id da paragem>: ms feito}, lugares: {<etapa>: {texto, lat, lng}},
//                 documentos: [{id, tipo, nota, anexos: [ficha], criado}], fim: ms|null, criada}]

// viagemAtual(doc): a viagem por terminar que parte primeiro (a do cartão; as outras ficam "a seguir"), ou null.
function viagemAtual(doc) {
  let vs = (Array.isArray(doc.viagens) ? doc.viagens : []).filter(v => v && v.estado !== 'terminada');
  vs.sort((a, b) => (a.partida || 0) - (b.partida || 0));
  return vs[0] || null;
}

// textosAnexos(nota): os textos da caixa de anexos (TextosAnexos.kt), com a nota por baixo dos botões.
function textosAnexos(nota) {
  return {digitalizar: t('anexo_digitalizar'), foto: t('anexo_foto'), ficheiro: t('anexo_ficheiro'),
    nota: nota == null ? t('anexo_nota') : nota, aGuardar: t('anexo_a_guardar'), grande: t('anexo_grande'),
    falhou: t('anexo_falhou'), naoEsta: t('anexo_nao_esta'), tirar: t('anexo_tirar'),
    ler: {sem_conta: t('ler_sem_conta'), a_ler: t('ler_a_ler'), falhou: t('ler_falhou'), sem_rede: t('ler_sem_rede'),
      nada: t('ler_nada'), preenchido: t('ler_preenchido'), mantido: t('ler_mantido')}};
}

(function () {
  const MOEDAS = ['EUR', 'GBP', 'CHF', 'PLN', 'CZK', 'HUF', 'RON', 'BGN', 'DKK', 'SEK', 'NOK', 'ISK', 'RSD', 'BAM', 'MKD', 'ALL', 'MDL', 'UAH', 'TRY', 'MAD'];
  const SIMBOLO = {EUR: '€', GBP: '£'};
  const PAISES = ['PT', 'ES', 'FR', 'AD', 'MC', 'BE', 'NL', 'LU', 'DE', 'AT', 'CH', 'LI', 'IT', 'SM', 'SI', 'HR', 'BA', 'RS', 'ME',
    'MK', 'AL', 'GR', 'BG', 'RO', 'HU', 'SK', 'CZ', 'PL', 'LT', 'LV', 'EE', 'FI', 'SE', 'NO', 'DK', 'IE', 'GB', 'TR', 'UA', 'MD', 'MA'];
  const CATEGORIAS = ['alimentacao', 'portagem', 'estacionamento', 'duche', 'lavagem', 'reparacao', 'alojamento', 'multa', 'adiantamento', 'outro'];
  const PAGO = ['eu', 'empresa', 'pessoal'];
  const CAMPOS_VIAGEM = ['origem', 'destino', 'regresso', 'km_previstos', 'km_inicio', 'referencia', 'matricula_trator',
    'matricula_reboque', 'mercadoria', 'temperatura', 'valor_viagem'];
  const NUM_VIAGEM = ['km_previstos', 'km_inicio', 'valor_viagem'];
  const PASSAGEIROS = ['passageiros_regular', 'passageiros_ocasional'];
  const DOCS = ['cmr', 'guia', 'documento_de_carga', 'documento_de_descarga', 'comprovativo_de_entrega', 'ticket_termografo', 'outro'];
  const DOCS_PASSAGEIROS = ['folha_itinerario', 'outro'];

  // ── Ajudas ──
  let arr = (doc, k) => Array.isArray(doc[k]) ? doc[k] : (doc[k] = []);
  let txt = x => x == null ? '' : String(x).trim();
  // numeroDe(texto): o número escrito com vírgula ou ponto (e milhares); null se vazio, NaN se não é número.
  function numeroDe(x) {
    if (typeof x === 'number') return isFinite(x) ? x : NaN;
    let s = txt(x).replace(/[\s\u00a0€£]/g, '');
    if (!s) return null;
    let v = s.lastIndexOf(','), p = s.lastIndexOf('.');
    if (v >= 0 && p >= 0) s = v > p ? s.replace(/\./g, '').replace(',', '.') : s.replace(/,/g, '');
    else if (v >= 0) s = s.split(',').length > 2 ? s.replace(/,/g, '') : s.replace(',', '.');
    else if (s.split('.').length > 2) s = s.replace(/\./g, '');
    return /^-?\d+(\.\d+)?$/.test(s) ? parseFloat(s) : NaN;
  }
  // inteiroDe(texto): km inteiros (pontos, vírgulas e espaços são milhares); null se vazio, NaN se não é.
  function inteiroDe(x) {
    if (typeof x === 'number') return Number.isInteger(x) && x >= 0 ? x : NaN;
    let s = txt(x).replace(/[\s\u00a0.,]/g, '');
    if (!s) return null;
    return /^\d+$/.test(s) ? parseInt(s, 10) : NaN;
  }
  // paraCampo(n, casas): o número como se escreve num campo (sem milhares, vírgula da língua).
  function paraCampo(n, casas) {
    if (n == null || n === '' || isNaN(n)) return '';
    let s = casas == null ? String(Math.round(n * 100) / 100) : Number(n).toFixed(casas);
    return s.replace('.', t('_decimal'));
  }
  let fmt = n => numero(n, Number.isInteger(n) ? 0 : Math.round(n * 10) === n * 10 ? 1 : 2);
  let dinheiro = (n, moeda) => numero(n, 2) + '\u00a0' + (SIMBOLO[moeda] || moeda || 'EUR');
  function somar(somas, moeda, v) { moeda = moeda || 'EUR'; somas[moeda] = (somas[moeda] || 0) + (+v || 0); }
  // somasTexto({EUR: 10, PLN: 5}): "10,00 € + 5,00 PLN" — cada moeda fica na sua, sem conversões.
  function somasTexto(s) {
    let ks = Object.keys(s).sort((a, b) => a === 'EUR' ? -1 : b === 'EUR' ? 1 : a < b ? -1 : 1);
    return ks.length ? ks.map(k => dinheiro(Math.round(s[k] * 100) / 100, k)).join(' + ') : dinheiro(0, 'EUR');
  }
  let normalizado = s => txt(s).toLowerCase().normalize('NFD').replace(/[\u0300-\u036f]/g, '').replace(/\s+/g, ' ');
  function distancia(a, b) {   // km (haversine)
    let r = Math.PI / 180, dLa = (b.lat - a.lat) * r, dLo = (b.lng - a.lng) * r;
    let h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(a.lat * r) * Math.cos(b.lat * r) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
    return 12742 * Math.asin(Math.min(1, Math.sqrt(h)));
  }
  let kmTexto = d => d < 1 ? Math.round(d * 1000) + ' m' : fmt(Math.round(d * 10) / 10) + ' km';
  let posicaoDe = p => p && typeof p === 'object' && typeof p.lat === 'number' && typeof p.lng === 'number'
    ? {lat: p.lat, lng: p.lng, precisao: typeof p.precisao === 'number' ? p.precisao : null} : null;
  let quandoData = ms => t('_dia_hora', dataCurta(ms), hora(ms));

  // periodoFolha(doc, agora): o período da folha em curso [ini, fim), pelo dia de fecho do perfil (31 = último dia).
  function periodoFolha(doc, agora) {
    let dia = +((doc.perfil || {}).dia_fecho) || 31;
    let fecho = (ano, mes) => new Date(ano, mes, Math.min(dia, new Date(ano, mes + 1, 0).getDate())).getTime();
    let d = new Date(agora), f = fecho(d.getFullYear(), d.getMonth());
    if (f < inicioDia(agora)) f = fecho(d.getFullYear(), d.getMonth() + 1);
    let df = new Date(f);
    return {ini: somarDias(fecho(df.getFullYear(), df.getMonth() - 1), 1), fim: somarDias(f, 1)};
  }

  // ── Gastos ──
  let gastosDe = doc => arr(doc, 'gastos').filter(g => g && g.id);
  let ehRefeicao = g => g.tipo !== 'abastecimento' && g.categoria === 'alimentacao';
  function tituloGasto(g) {
    if (g.tipo === 'abastecimento') return t(+g.litros_a || +g.litros_b || !+g.litros_adblue ? 'gasto_gasoleo' : 'gasto_adblue');
    if (ehRefeicao(g) && g.restaurante) return g.restaurante;
    return g.descricao || t('categoria_' + (CATEGORIAS.includes(g.categoria) ? g.categoria : 'outro'));
  }
  function detalheGasto(g) {
    let p = [quandoData(g.data)];
    if (g.tipo === 'abastecimento') {
      let l = (+g.litros_a || 0) + (+g.litros_b || 0);
      if (l) p.push(fmt(l) + ' L');
      if (+g.litros_adblue) p.push(t('gasto_adblue_n', fmt(+g.litros_adblue)));
    } else if (ehRefeicao(g) && g.restaurante && g.descricao) p.push(g.descricao);
    if (g.local) p.push(g.local);
    return p.join(' · ');
  }
  const PAGO_CURTO = {eu: 'gasto_do_bolso', empresa: 'gasto_da_empresa', pessoal: 'gasto_pessoal'};
  // resumo(gs): as linhas do resumo — por categoria, depois por quem pagou, e o total; cada moeda na sua soma.
  function resumo(gs) {
    let cat = {}, pago = {}, todas = {};
    for (let g of gs) {
      let k = g.tipo === 'abastecimento' ? 'abastecimento' : CATEGORIAS.includes(g.categoria) ? g.categoria : 'outro';
      let c = cat[k] || (cat[k] = {n: 0, litros: 0, adblue: 0, somas: {}});
      c.n++;
      c.litros += (+g.litros_a || 0) + (+g.litros_b || 0);
      c.adblue += +g.litros_adblue || 0;
      somar(c.somas, g.moeda, g.valor);
      let p = PAGO.includes(g.pago_por) ? g.pago_por : 'empresa';
      somar(pago[p] || (pago[p] = {}), g.moeda, g.valor);
      somar(todas, g.moeda, g.valor);
    }
    let contar = n => t(n === 1 ? 'gasto_n_1' : 'gasto_n', n);
    let linhas = ['abastecimento'].concat(CATEGORIAS).filter(k => cat[k]).map(k => {
      let c = cat[k], det = contar(c.n);
      if (k === 'abastecimento') {
        if (c.litros) det += ' · ' + fmt(c.litros) + ' L';
        if (c.adblue) det += ' · ' + t('gasto_adblue_n', fmt(c.adblue));
      }
      return {rotulo: t(k === 'abastecimento' ? 'gasto_gasoleo' : 'categoria_' + k), detalhe: det, valor: somasTexto(c.somas)};
    });
    const POR = {eu: ['gasto_a_receber', 'gasto_a_receber_nota'], empresa: ['gasto_empresa_pagou', ''], pessoal: ['gasto_pessoais', 'gasto_pessoais_nota']};
    for (let p of PAGO) if (pago[p]) linhas.push({rotulo: t(POR[p][0]), detalhe: POR[p][1] ? t(POR[p][1]) : '', valor: somasTexto(pago[p])});
    linhas.push({rotulo: t('gasto_total_pago'), detalhe: contar(gs.length), valor: somasTexto(todas)});
    return linhas;
  }
  function cartaoGastos(gs, titulo, nota) {
    gs = gs.slice().sort((a, b) => b.data - a.data);
    return {titulo, nota, vazio: t('gasto_vazio'),
      botoes: {abastecimento: t('gasto_abastecimento'), despesa: t('gasto_despesa'), refeicao: t('gasto_refeicao')},
      linhas: gs.length ? resumo(gs) : [],
      itens: gs.map(g => ({id: g.id, tipo: g.tipo === 'abastecimento' ? 'abastecimento' : 'despesa', titulo: tituloGasto(g),
        detalhe: detalheGasto(g), valor: dinheiro(+g.valor || 0, g.moeda), pago: t(PAGO_CURTO[g.pago_por] || PAGO_CURTO.empresa),
        anexos: Array.isArray(g.anexos) ? g.anexos.length : 0}))};
  }

  // ── Restaurantes ──
  let restaurantesDe = doc => arr(doc, 'restaurantes').filter(r => r && r.id);
  let refeicoesEm = (doc, r) => gastosDe(doc).filter(g => ehRefeicao(g) && normalizado(g.restaurante) === normalizado(r.nome));
  // sitioDe: a posição do restaurante, ou a da última refeição lá com posição.
  function sitioDe(doc, r) {
    let p = posicaoDe(r.posicao);
    if (p) return p;
    let rs = refeicoesEm(doc, r).filter(g => posicaoDe(g.posicao)).sort((a, b) => b.data - a.data);
    return rs.length ? posicaoDe(rs[0].posicao) : null;
  }
  function visitasTexto(doc, r, longo) {
    let rs = refeicoesEm(doc, r);
    if (!rs.length) return t('restaurantes_sem_refeicoes');
    let ult = Math.max.apply(null, rs.map(g => g.data)), s = t(rs.length === 1 ? 'restaurantes_refeicoes_1' : 'restaurantes_refeicoes_n', rs.length);
    s += ' · ' + t('restaurantes_ultima', data(ult));
    if (longo) { let so = {}; rs.forEach(g => somar(so, g.moeda, g.valor)); s += ' · ' + t('restaurantes_pagaste', somasTexto(so)); }
    return s;
  }
  function cartaoRestaurantes(doc, gsPeriodo, perto) {
    let aqui = posicaoDe(perto);
    let lista = restaurantesDe(doc).map(r => {
      let rs = refeicoesEm(doc, r), s = aqui && sitioDe(doc, r);
      return {r, ult: rs.length ? Math.max.apply(null, rs.map(g => g.data)) : -1, d: s ? distancia(aqui, s) : null};
    });
    lista.sort((a, b) => aqui ? (a.d == null ? 1e9 : a.d) - (b.d == null ? 1e9 : b.d) || (b.ult - a.ult)
      : (b.ult - a.ult) || ((b.r.criado || 0) - (a.r.criado || 0)));
    let v = {titulo: t('restaurantes_titulo'), nota: lista.length ? t(aqui ? 'restaurantes_por_distancia' : 'restaurantes_recentes') : '',
      itens: lista.map(x => {
        let r = x.r, av = Math.max(0, Math.min(5, Math.round(+r.avaliacao || 0)));
        return {id: r.id, nome: r.nome, parque: r.parque === 'sim' ? 'sim' : r.parque === 'nao' ? 'nao' : '',
          textoParque: r.parque === 'sim' ? t('restaurante_com_parque') : r.parque === 'nao' ? t('restaurante_sem_parque') : '',
          onde: [r.local, r.pais].filter(Boolean).join(', '), visitas: visitasTexto(doc, r, false),
          avaliacao: av, avaliacaoTexto: av ? t('restaurante_avaliacao_n', av) : '', distancia: x.d == null ? '' : t('restaurantes_a', kmTexto(x.d))};
      }),
      vazio: t('restaurantes_vazio'), registar: t('restaurantes_registar'), juntar: t('restaurantes_juntar'),
      semPosicao: t('restaurantes_sem_posicao'), aLocalizar: t('editar_a_localizar'), credito: ''};
    if (lista.length) v.alternar = {texto: t(aqui ? 'restaurantes_por_data' : 'restaurantes_perto'), perto: !!aqui};
    let ref = gsPeriodo.filter(ehRefeicao);
    if (ref.length) {
      let so = {};
      ref.forEach(g => somar(so, g.moeda, g.valor));
      let ks = Object.keys(so), det = t(ref.length === 1 ? 'restaurantes_refeicoes_1' : 'restaurantes_refeicoes_n', ref.length);
      if (ks.length === 1) det += ' · ' + t('restaurantes_media', dinheiro(Math.round(so[ks[0]] / ref.length * 100) / 100, ks[0]));
      v.periodo = {rotulo: t('restaurantes_no_periodo'), detalhe: det, valor: somasTexto(so)};
    }
    return v;
  }

  // TC.despesas(documento, agora, perto): o ecrã Despesas (VistaDespesas.de): os gastos da folha em curso e os restaurantes.
  TC.despesas = function (documento, agora, perto) {
    let doc = ler(documento), per = periodoFolha(doc, agora);
    let gs = gastosDe(doc).filter(g => g.data >= per.ini && g.data < per.fim);
    return JSON.stringify({desfazer: t('aviso_desfazer'),
      gastos: cartaoGastos(gs, t('gasto_titulo_folha'), t('gasto_periodo', data(per.ini), data(per.fim - 1))),
      restaurantes: cartaoRestaurantes(doc, gs, perto)});
  };

  // kmConhecido(doc, ate, semId): os maiores km do conta-quilómetros sabidos até `ate` (abastecimentos, viagens).
  function kmConhecido(doc, ate, semId) {
    let km = null, ver = (k, ms) => { if (typeof k === 'number' && ms != null && ms <= ate && (km == null || k > km)) km = k; };
    for (let g of gastosDe(doc)) if (g.id !== semId) ver(g.km, g.data);
    for (let v of arr(doc, 'viagens')) if (v) { ver(v.km_inicio, v.partida); ver(v.km_fim, v.fim); }
    return km;
  }
  let pares = (lst, pre) => lst.map(c => [c, t(pre + c)]);
  let avaliacoes = () => [['', t('restaurante_sem_avaliacao')]].concat([1, 2, 3, 4, 5].map(n => [String(n), t('avaliacao_' + n)]));
  let parques = () => [['', t('restaurante_nao_sei')], ['sim', t('restaurante_parque_sim')], ['nao', t('restaurante_parque_nao')]];

  // TC.janelaGasto(documento, id, tipo, categoria, agora): a janela de um abastecimento ou de outra despesa.
  TC.janelaGasto = function (documento, id, tipo, categoria, agora) {
    let doc = ler(documento), g = id ? gastosDe(doc).find(x => x.id === id) : null;
    if (id && !g) return 'null';
    tipo = g ? (g.tipo === 'abastecimento' ? 'abastecimento' : 'despesa') : tipo === 'abastecimento' ? 'abastecimento' : 'despesa';
    let abast = tipo === 'abastecimento', cat = g ? g.categoria || '' : abast ? '' : CATEGORIAS.includes(categoria) ? categoria : '';
    let ant = gastosDe(doc).slice().sort((a, b) => b.data - a.data), ult = ant[0], ultTipo = ant.find(x => (x.tipo === 'abastecimento') === abast);
    let valores = g ? {litros_a: paraCampo(g.litros_a), litros_b: paraCampo(g.litros_b), litros_adblue: paraCampo(g.litros_adblue),
      km: g.km == null ? '' : String(g.km), valor: paraCampo(g.valor, 2), descricao: g.descricao || '', local: g.local || '',
      restaurante: g.restaurante || '', categoria: cat, moeda: g.moeda || 'EUR', pais: g.pais || '', pago_por: g.pago_por || 'empresa',
      parque: g.parque || '', avaliacao: g.avaliacao ? String(g.avaliacao) : '', data: g.data, anexos: Array.isArray(g.anexos) ? g.anexos : []}
      : {litros_a: '', litros_b: '', litros_adblue: '', km: '', valor: '', descricao: '', local: '', restaurante: '', categoria: cat,
        moeda: ult && ult.moeda || 'EUR', pais: ult && ult.pais || '', pago_por: ultTipo && ultTipo.pago_por || 'empresa',
        parque: '', avaliacao: '', data: Math.floor(agora / MIN) * MIN, anexos: []};
    let refeicao = cat === 'alimentacao';
    let j = {titulo: t(g ? (abast ? 'gasto_abastecimento' : refeicao ? 'gasto_refeicao' : 'gasto_despesa')
        : abast ? 'gasto_novo_abastecimento' : refeicao ? 'gasto_nova_refeicao' : 'gasto_nova_despesa'),
      cancelar: t('janela_cancelar'), botao: t('janela_guardar'), apagar: t('gasto_apagar'), apagarConfirmar: t('gasto_apagar_confirmar'),
      novo: !g, tipo, abast, valores, categorias: pares(CATEGORIAS, 'categoria_'),
      pagoPor: PAGO.map(p => [p, t('gasto_pago_' + p)]), parques: parques(), avaliacoes: avaliacoes(), moedas: MOEDAS, paises: PAISES,
      restaurantes: restaurantesDe(doc).map(r => ({nome: r.nome, parque: r.parque || '', avaliacao: +r.avaliacao ? String(Math.round(+r.avaliacao)) : ''})),
      posicaoSozinha: !g && refeicao,
      kmConhecido: kmConhecido(doc, g ? g.data - 1 : agora, g ? g.id : null),
      anexos: textosAnexos(t(abast ? 'ler_nota_talao' : 'ler_nota_recibo')),
      rotulos: {fotos: t(abast ? 'gasto_talao' : 'gasto_recibo'), categoria: t('gasto_categoria'), restaurante: t('gasto_restaurante'),
        restaurante_dica: t('gasto_restaurante_dica'), restaurante_nota: t('gasto_restaurante_nota'), parque: t('restaurante_parque'),
        avaliacao: t('restaurante_avaliacao'), data: t('gasto_data'), litros_a: t('gasto_litros_a'), litros_b: t('gasto_litros_b'),
        litros_b_nota: t('gasto_litros_b_nota'), litros_adblue: t('gasto_adblue'), km: t('gasto_km'), opcional: t('nova_opcional'),
        valor: t('gasto_valor'), moeda: t('gasto_moeda'), pago_por: t('gasto_pago_com'), pago_por_nota: t('gasto_pago_com_nota'),
        descricao: t('gasto_descricao'), descricao_dica: t('gasto_descricao_dica'), local: t(abast ? 'gasto_posto' : 'gasto_onde'),
        local_dica: t(abast ? 'gasto_posto_dica' : 'gasto_onde_dica'), usarPosicao: t('editar_usar_posicao'),
        aLocalizar: t('editar_a_localizar'), pais: t('editar_pais'), escolhe: t('gasto_escolhe'), semPosicao: t('editar_sem_posicao')}};
    let va = viagemAtual(doc), vg = g && g.viagem_id ? arr(doc, 'viagens').find(v => v && v.id === g.viagem_id) : null;
    if (vg || va) j.daViagem = {texto: t('gasto_da_viagem', rotaTexto(vg || va)), marcado: g ? !!g.viagem_id : true};
    return JSON.stringify(j);
  };

  // TC.guardarGasto(documento, id, tipo, f, agora): guarda o gasto (novo se id é null), com as verificações.
  TC.guardarGasto = function (documento, id, tipo, f, agora) {
    let doc = ler(documento), lst = arr(doc, 'gastos'), g = id ? lst.find(x => x && x.id === id) : null;
    if (id && !g) return erro('gasto_erro_sumiu');
    f = f || {};
    tipo = g ? g.tipo : tipo === 'abastecimento' ? 'abastecimento' : 'despesa';
    let abast = tipo === 'abastecimento';
    let quando = typeof f.data === 'number' && f.data > 0 ? f.data : agora;
    if (quando > agora + 5 * MIN) return erro('editar_erro_futuro');
    let valor = numeroDe(f.valor);
    if (valor == null || isNaN(valor) || valor <= 0) return erro('gasto_erro_valor');
    let novo = {tipo, data: quando, valor: Math.round(valor * 100) / 100, moeda: txt(f.moeda).toUpperCase() || 'EUR',
      pago_por: PAGO.includes(f.pago_por) ? f.pago_por : 'empresa', pais: txt(f.pais).toUpperCase(), local: txt(f.local),
      descricao: txt(f.descricao), anexos: Array.isArray(f.anexos) ? f.anexos : [],
      posicao: posicaoDe(f.posicao) || (g ? posicaoDe(g.posicao) : null)};
    if (abast) {
      let ls = ['litros_a', 'litros_b', 'litros_adblue'].map(k => numeroDe(f[k]));
      if (ls.some(l => l != null && (isNaN(l) || l < 0)) || !ls.some(l => l > 0)) return erro('gasto_erro_litros');
      let km = inteiroDe(f.km);
      if (km != null && isNaN(km)) return erro('gasto_erro_km_numero');
      if (km != null) {
        // O conta-quilómetros só anda para a frente: os km ficam entre os do abastecimento anterior e os do seguinte.
        let outros = gastosDe(doc).filter(x => x !== g && typeof x.km === 'number');
        let antes = outros.filter(x => x.data <= quando).sort((a, b) => b.km - a.km)[0];
        let depois = outros.filter(x => x.data > quando).sort((a, b) => a.km - b.km)[0];
        if (antes && km < antes.km) return erro('gasto_erro_km', numero(km), numero(antes.km), data(antes.data));
        if (depois && km > depois.km) return erro('gasto_erro_km_depois', numero(km), numero(depois.km), data(depois.data));
      }
      Object.assign(novo, {categoria: '', restaurante: '', parque: '', avaliacao: 0, km,
        litros_a: ls[0], litros_b: ls[1], litros_adblue: ls[2]});
    } else {
      let cat = txt(f.categoria);
      if (!CATEGORIAS.includes(cat)) return erro('gasto_erro_categoria');
      let ref = cat === 'alimentacao';
      Object.assign(novo, {categoria: cat, restaurante: ref ? txt(f.restaurante) : '', parque: ref ? txt(f.parque) : '',
        avaliacao: ref ? Math.max(0, Math.min(5, Math.round(+f.avaliacao || 0))) : 0, km: null, litros_a: null, litros_b: null, litros_adblue: null});
    }
    let va = viagemAtual(doc);
    novo.viagem_id = f.da_viagem === true ? (g && g.viagem_id) || (va ? va.id : null) : null;
    if (novo.restaurante) {
      // Uma refeição num restaurante que não se conhece junta-o à lista; num conhecido, atualiza-lhe o parque e a avaliação.
      let rs = arr(doc, 'restaurantes'), r = rs.find(x => x && normalizado(x.nome) === normalizado(novo.restaurante));
      if (!r) rs.push({id: uuid(), nome: novo.restaurante, local: novo.local, pais: novo.pais, parque: novo.parque,
        avaliacao: novo.avaliacao, nota: '', posicao: novo.posicao, criado: agora});
      else {
        if (novo.parque) r.parque = novo.parque;
        if (novo.avaliacao) r.avaliacao = novo.avaliacao;
        if (!posicaoDe(r.posicao) && novo.posicao) r.posicao = novo.posicao;
      }
    }
    if (g) Object.assign(g, novo);
    else lst.push(Object.assign({id: uuid(), criado: agora}, novo));
    return comDados(doc);
  };

  // TC.apagarGasto(documento, id): tira o gasto; os ficheiros dele vão com o aviso (para o desfazer).
  TC.apagarGasto = function (documento, id) {
    let doc = ler(documento), lst = arr(doc, 'gastos'), i = lst.findIndex(x => x && x.id === id);
    if (i < 0) return comDados(doc, {anexos: [], aviso: ''});
    let g = lst.splice(i, 1)[0];
    return comDados(doc, {anexos: (g.anexos || []).map(a => a && a.id).filter(Boolean), aviso: t('aviso_apagado_gasto', tituloGasto(g))});
  };

  // TC.aquiPerto(documento, posicao): o restaurante conhecido onde está (a menos de 300 m, ou do dobro da precisão), ou "null".
  TC.aquiPerto = function (documento, posicao) {
    let doc = ler(documento), aqui = posicaoDe(posicao);
    if (!aqui) return 'null';
    let raio = Math.min(2, Math.max(0.3, (aqui.precisao || 0) * 2 / 1000)), melhor = null;
    for (let r of restaurantesDe(doc)) {
      let s = sitioDe(doc, r), d = s ? distancia(aqui, s) : null;
      if (d != null && d <= raio && (!melhor || d < melhor.d)) melhor = {r, d};
    }
    return melhor ? JSON.stringify({id: melhor.r.id, nome: melhor.r.nome, parque: melhor.r.parque || '',
      avaliacao: String(+melhor.r.avaliacao || ''), distancia: kmTexto(melhor.d)}) : 'null';
  };

  // TC.janelaRestaurante(documento, id, agora): a janela de um restaurante (novo se id é null).
  TC.janelaRestaurante = function (documento, id, agora) {
    let doc = ler(documento), r = id ? restaurantesDe(doc).find(x => x.id === id) : null;
    if (id && !r) return 'null';
    return JSON.stringify({titulo: t(r ? 'restaurante_titulo' : 'restaurantes_juntar'), cancelar: t('janela_cancelar'),
      botao: t('janela_guardar'), apagar: t('restaurante_apagar'), apagarConfirmar: t('gasto_apagar_confirmar'),
      apagarNota: r ? t('restaurante_apagar_nota') : '', visitas: r ? visitasTexto(doc, r, true) : '',
      valores: {nome: r ? r.nome : '', local: r && r.local || '', pais: r && r.pais || '', parque: r && r.parque || '',
        avaliacao: r && +r.avaliacao ? String(Math.round(+r.avaliacao)) : '', nota: r && r.nota || ''},
      paises: PAISES, parques: parques(), avaliacoes: avaliacoes(),
      rotulos: {escolhe: t('gasto_escolhe'), nome: t('restaurante_nome'), nome_dica: t('restaurante_nome_dica'), local: t('gasto_onde'),
        local_dica: t('gasto_onde_dica'), usarPosicao: t('editar_usar_posicao'), aLocalizar: t('editar_a_localizar'),
        semPosicao: t('editar_sem_posicao'), pais: t('editar_pais'), parque: t('restaurante_parque'),
        avaliacao: t('restaurante_avaliacao'), nota: t('restaurante_nota'), nota_dica: t('restaurante_nota_dica')}});
  };

  // TC.guardarRestaurante(documento, id, f, agora): guarda o restaurante; o nome é preciso e não se repete.
  TC.guardarRestaurante = function (documento, id, f, agora) {
    let doc = ler(documento), rs = arr(doc, 'restaurantes'), r = id ? rs.find(x => x && x.id === id) : null;
    f = f || {};
    let nome = txt(f.nome).replace(/\s+/g, ' ');
    if (!nome) return erro('restaurante_erro_nome');
    if (rs.some(x => x && x !== r && normalizado(x.nome) === normalizado(nome))) return erro('restaurante_ja_existe', nome);
    let novo = {nome, local: txt(f.local), pais: txt(f.pais).toUpperCase(), parque: ['sim', 'nao'].includes(f.parque) ? f.parque : '',
      avaliacao: Math.max(0, Math.min(5, Math.round(+f.avaliacao || 0))), nota: txt(f.nota),
      posicao: posicaoDe(f.posicao) || (r ? posicaoDe(r.posicao) : null)};
    if (r) {
      // Mudar o nome leva as refeições que lá se registaram.
      if (normalizado(r.nome) !== normalizado(nome)) for (let g of refeicoesEm(doc, r)) g.restaurante = nome;
      Object.assign(r, novo);
    } else rs.push(Object.assign({id: uuid(), criado: agora}, novo));
    return comDados(doc);
  };

  // TC.apagarRestaurante(documento, id): tira o restaurante da lista (as refeições ficam).
  TC.apagarRestaurante = function (documento, id) {
    let doc = ler(documento), rs = arr(doc, 'restaurantes'), i = rs.findIndex(x => x && x.id === id);
    if (i < 0) return comDados(doc, {aviso: ''});
    let r = rs.splice(i, 1)[0];
    return comDados(doc, {aviso: t('aviso_apagado_restaurante', r.nome)});
  };

  // ── Leituras: TC.campos ──
  // Cada leitura (a resposta de /api/ler-foto de uma foto, pela ordem das fotos) traz campos soltos com os nomes
  // dos campos do formulário (ou sinónimos). Por campo vale a primeira foto que o traz; as linhas de talões juntam-se.
  const SINONIMOS = {valor: ['valor', 'total', 'montante'], litros_a: ['litros_a', 'litros', 'gasoleo'],
    litros_b: ['litros_b', 'litros_frio'], litros_adblue: ['litros_adblue', 'adblue'], km: ['km', 'odometro', 'quilometros'],
    local: ['local', 'posto', 'estabelecimento'], loja: ['loja', 'estabelecimento'], restaurante: ['restaurante'],
    descricao: ['descricao'], moeda: ['moeda'], pais: ['pais'], categoria: ['categoria'], pago_por: ['pago_por'],
    casa: ['casa'], titulo: ['titulo', 'assunto'], tipo: ['tipo_documento', 'tipo'], validade: ['validade', 'data_validade'],
    codigo95: ['codigo95'], data: ['data', 'data_hora']};
  const MOEDA_SIMBOLO = {'€': 'EUR', '£': 'GBP', 'ZŁ': 'PLN', 'KČ': 'CZK', 'FT': 'HUF', 'LEI': 'RON', 'FR': 'CHF'};
  // lerData(texto, hora, base): "aaaa-mm-ddThh:mm" local; sem hora, a de base ("aaaa-mm-ddThh:mm"); null se não é data.
  function lerData(s, h, base) {
    s = txt(s);
    let m = /^(\d{4})-(\d{1,2})-(\d{1,2})(?:[T ](\d{1,2}):(\d{2}))?/.exec(s) || null, a, me, d, hh = null, mi = null;
    if (m) { a = +m[1]; me = +m[2]; d = +m[3]; if (m[4] != null) { hh = +m[4]; mi = +m[5]; } }
    else {
      m = /^(\d{1,2})[\/.\-](\d{1,2})[\/.\-](\d{2,4})(?:[ T,]+(\d{1,2}):(\d{2}))?/.exec(s);
      if (!m) return null;
      d = +m[1]; me = +m[2]; a = +m[3] < 100 ? 2000 + +m[3] : +m[3];
      if (m[4] != null) { hh = +m[4]; mi = +m[5]; }
    }
    let mh = /^(\d{1,2})[:h](\d{2})/.exec(txt(h));
    if (hh == null && mh) { hh = +mh[1]; mi = +mh[2]; }
    let mb = /T(\d{2}):(\d{2})/.exec(txt(base));
    if (hh == null && mb) { hh = +mb[1]; mi = +mb[2]; }
    let dt = new Date(a, me - 1, d, hh || 0, mi || 0);
    if (dt.getMonth() !== me - 1 || dt.getDate() !== d || hh > 23 || mi > 59) return null;
    return {ms: dt.getTime(), texto: a + '-' + p2(me) + '-' + p2(d) + 'T' + p2(hh || 0) + ':' + p2(mi || 0), dia: a + '-' + p2(me) + '-' + p2(d)};
  }
  TC.campos = function (tipo, leituras, ctx) {
    ctx = ctx || {};
    let ls = (Array.isArray(leituras) ? leituras : []).filter(l => l && typeof l === 'object' && !Array.isArray(l));
    let agora = typeof ctx.agora === 'number' ? ctx.agora : Date.now(), out = {};
    let primeiro = (k, ok) => {
      for (let l of ls) for (let s of SINONIMOS[k] || [k]) {
        let v = l[s];
        if (v == null || v === '' || typeof v === 'object') continue;
        v = ok ? ok(v, l) : v;
        if (v != null && v !== '' && !(typeof v === 'number' && isNaN(v))) return v;
      }
      return null;
    };
    let por = (k, v) => { if (v != null && v !== '') out[k] = v; };
    let quantia = v => { let n = numeroDe(v); return n != null && n > 0 ? paraCampo(n, 2) : null; };
    let litros = v => { let n = numeroDe(v); return n != null && n > 0 ? paraCampo(n) : null; };
    let moeda = v => { let s = txt(v).toUpperCase(); s = MOEDA_SIMBOLO[s] || s; return MOEDAS.includes(s) ? s : null; };
    let pais = v => { let s = txt(v).toUpperCase(); return /^[A-Z]{2}$/.test(s) ? s : null; };
    let kmOk = v => {
      let n = inteiroDe(v), k = typeof ctx.kmConhecido === 'number' ? ctx.kmConhecido : null;
      return n == null || isNaN(n) || (k != null && (n < k || n > k + 20000)) ? null : n;
    };
    let quandoLido = (futuro) => primeiro('data', (v, l) => {
      let d = lerData(v, l.hora, ctx.dataAtual);
      return d && (futuro || d.ms <= agora + DIA) ? d : null;
    });
    if (tipo === 'abastecimento' || tipo === 'despesa') {
      let d = quandoLido(false);
      if (d) out.data = d.texto;
      por('valor', primeiro('valor', quantia));
      por('moeda', primeiro('moeda', moeda));
      por('pais', primeiro('pais', pais));
      por('local', primeiro('local', txt));
      por('pago_por', primeiro('pago_por', v => PAGO.includes(v) ? v : null));
      if (tipo === 'abastecimento') {
        ['litros_a', 'litros_b', 'litros_adblue'].forEach(k => por(k, primeiro(k, litros)));
        let km = primeiro('km', kmOk);
        if (km != null) out.km = String(km);
      } else {
        por('descricao', primeiro('descricao', txt));
        por('restaurante', primeiro('restaurante', txt));
        por('categoria', primeiro('categoria', v => CATEGORIAS.includes(v) ? v : null) || (out.restaurante ? 'alimentacao' : null));
      }
    } else if (tipo === 'km') {
      let km = primeiro('km', kmOk);
      if (km != null) out.km = km;
    } else if (tipo === 'compra') {
      let linhas = [];
      for (let l of ls) if (Array.isArray(l.linhas)) for (let x of l.linhas) {
        let n = x && numeroDe(x.valor);
        if (x && txt(x.nome) && n != null && !isNaN(n)) linhas.push({nome: txt(x.nome), valor: Math.round(n * 100) / 100, casa: x.casa === true});
      }
      if (linhas.length) out.linhas = linhas;
      let d = quandoLido(false);
      if (d) out.data = d.texto;
      por('valor', primeiro('valor', quantia));
      por('casa', primeiro('casa', quantia));
      por('moeda', primeiro('moeda', moeda));
      por('loja', primeiro('loja', txt));
    } else if (tipo === 'validade') {
      let v = primeiro('validade', v => lerData(v)), c = primeiro('codigo95', v => lerData(v));
      if (v) out.validade = v.dia;
      if (c) out.codigo95 = c.dia;
    } else if (tipo === 'arquivo') {
      let d = quandoLido(false);
      if (d) out.data = d.dia;
      por('titulo', primeiro('titulo', txt));
      por('tipo', primeiro('tipo', txt));
    }
    return JSON.stringify(out);
  };

  // ── Viagens ──
  let viagensDe = doc => arr(doc, 'viagens').filter(v => v && v.id);
  let ehPassageiros = (doc, v) => PASSAGEIROS.includes(v && v.tipo) || (!(v && v.tipo) && servicoEm(doc, v && v.partida || 0) != null);
  function rotaTexto(v) {
    return [v.origem].concat((v.paragens || []).map(p => p && p.nome), [v.destino]).filter(x => txt(x)).join(' → ');
  }
  // etapas(v): o percurso pela ordem: a partida, as paragens, o destino e o regresso (se houver).
  function etapas(doc, v) {
    let pass = ehPassageiros(doc, v), out = [{chave: 'origem', nome: txt(v.origem), quando: v.partida, rotulo: t('viagem_partida')}];
    for (let p of (v.paragens || [])) if (p && p.id) out.push({chave: p.id, nome: txt(p.nome), quando: p.quando, rotulo: t('viagem_cliente_' + (p.tipo || 'descarga'))});
    out.push({chave: 'destino', nome: txt(v.destino), quando: v.descarga, rotulo: t(pass ? 'viagem_fim_servico' : 'viagem_descarga')});
    if (txt(v.regresso)) out.push({chave: 'regresso', nome: txt(v.regresso), quando: null, rotulo: t('viagem_regresso')});
    let feitas = v.etapas && typeof v.etapas === 'object' ? v.etapas : {};
    out.forEach(e => { e.feita = typeof feitas[e.chave] === 'number' ? feitas[e.chave] : null; });
    return out;
  }
  function tiposDoc(doc, v, mais) {
    let ts = (ehPassageiros(doc, v) ? DOCS_PASSAGEIROS : DOCS).slice();
    if (mais && !ts.includes(mais)) ts.unshift(mais);
    return ts;
  }
  let folhaDe = v => (v.documentos || []).find(d => d && d.tipo === 'folha_itinerario');
  let ocasional = (doc, v) => v.tipo === 'passageiros_ocasional' || (!v.tipo && servicoEm(doc, v.partida || 0) === 'passageiros_ocasional');
  function conduzido(doc, v, agora) {
    let fim = v.fim || agora, s = 0;
    for (let a of linhaTempo(registos(doc).filter(r => r && (r.fim == null || r.fim > v.partida)), agora)) {
      if (a.tipo === 'conducao') s += Math.max(0, Math.min(a.fim, fim) - Math.max(a.ini, v.partida));
    }
    return s;
  }
  function linhasViagem(doc, v, agora) {
    let pass = ehPassageiros(doc, v), l = [], add = (k, valor, det) => { if (txt(valor)) l.push({rotulo: t(k), detalhe: det || '', valor: String(valor)}); };
    add('viagem_partida', quando(v.partida, agora), txt(v.origem));
    if (v.descarga != null) add(pass ? 'viagem_fim_servico' : 'viagem_descarga', quando(v.descarga, agora), txt(v.destino));
    if (v.partida <= agora) add('viagem_conduzido', dur(conduzido(doc, v, agora)), v.km_previstos != null ? t('viagem_km_previstos', numero(v.km_previstos)) : '');
    else if (v.km_previstos != null) add('nova_km', numero(v.km_previstos) + ' km');
    if (v.km_inicio != null) add('nova_km_inicio', numero(v.km_inicio) + ' km');
    add('viagem_matricula', [v.matricula_trator, v.matricula_reboque].map(txt).filter(Boolean).join(' · '));
    if (!pass) add('viagem_mercadoria', txt(v.mercadoria) + (v.adr ? (txt(v.mercadoria) ? ' · ' : '') + t('viagem_adr') : ''), txt(v.temperatura));
    add('viagem_referencia', txt(v.referencia));
    if (v.valor_viagem != null) add('viagem_valor', dinheiro(v.valor_viagem, 'EUR'));
    return l;
  }

  // TC.viagem(documento, agora): o ecrã Viagem (VistaViagem.de): a viagem em curso, as seguintes, os seus gastos e as Folhas 56.
  TC.viagem = function (documento, agora) {
    let doc = ler(documento), v = viagemAtual(doc);
    let cartao = {titulo: t('viagem_titulo'), emCurso: v && v.partida <= agora ? t('viagem_em_curso') : '', sem: t('viagem_sem'), nova: t('viagem_nova')};
    let r = {desfazer: t('aviso_desfazer'), cartao};
    if (v) {
      let pass = ehPassageiros(doc, v), es = etapas(doc, v), prox = es.find(e => !e.feita), lugares = v.lugares || {};
      let docs = (v.documentos || []).filter(d => d && d.id);
      let doct = {titulo: t('viagem_documentos'), juntar: t('viagem_juntar_documento'),
        vazio: t(!pass ? 'viagem_documentos_vazio' : ocasional(doc, v) ? 'viagem_documentos_vazio_passageiros' : 'viagem_documentos_vazio_regular'),
        itens: docs.map(d => ({id: d.id, titulo: t('docv_' + (DOCS.concat(DOCS_PASSAGEIROS).includes(d.tipo) ? d.tipo : 'outro')),
          nota: txt(d.nota), anexos: Array.isArray(d.anexos) ? d.anexos.length : 0}))};
      // Serviço ocasional de passageiros: a folha de itinerário vai a bordo (Reg. (CE) 1073/2009, art. 12.º).
      if (ocasional(doc, v) && !folhaDe(v)) doct.folha = {texto: t('viagem_sem_folha_aviso'), fonte: t('fonte_1073_art12'), grave: v.partida <= agora};
      cartao.viagem = {rota: rotaTexto(v), linhas: linhasViagem(doc, v, agora),
        depoisDescarga: v.descarga != null && agora > v.descarga ? t(pass ? 'viagem_depois_fim_servico' : 'viagem_depois_descarga', quando(v.descarga, agora)) : '',
        clientes: {titulo: t(pass ? 'viagem_clientes_passageiros' : 'viagem_clientes'),
          itens: es.filter(e => e.nome && e.chave !== 'regresso').map(e => {
            let g = lugares[e.chave], ok = g && typeof g.lat === 'number' && (g.texto == null || normalizado(g.texto) === normalizado(e.nome));
            return {titulo: e.nome, sub: e.rotulo + (e.quando != null ? ' · ' + quando(e.quando, agora) : ''), procura: e.nome,
              lat: ok ? g.lat : null, lng: ok ? g.lng : null};
          })},
        documentos: doct, editar: t('viagem_editar'), terminar: t('viagem_terminar'),
        percurso: es.map(e => ({chave: e.chave, nome: e.nome || e.rotulo,
          texto: e.feita ? t('viagem_feito_as', quando(e.feita, agora)) : e.rotulo + (e.quando != null ? ' · ' + quando(e.quando, agora) : ''),
          feita: !!e.feita, marcar: e === prox})),
        feito: t('viagem_marcar_feito'), feitoAviso: t('viagem_feito_aviso')};
      let seguintes = viagensDe(doc).filter(x => x !== v && x.estado !== 'terminada').sort((a, b) => a.partida - b.partida);
      if (seguintes.length) cartao.viagem.aSeguir = {titulo: t('viagem_a_seguir'), nota: t('viagem_a_seguir_nota'),
        itens: seguintes.map(x => ({rota: rotaTexto(x), sub: t('viagem_parte', quando(x.partida, agora))}))};
      r.gastos = cartaoGastos(gastosDe(doc).filter(g => g.viagem_id === v.id), t('gasto_titulo_viagem'), rotaTexto(v));
    }
    let oc = viagensDe(doc).filter(x => ocasional(doc, x)).sort((a, b) => b.partida - a.partida).slice(0, 6);
    if (oc.length) r.folhas56 = {titulo: t('viagem_folhas_56'), nota: t('viagem_folhas_56_nota'), itens: oc.map(x => {
      let f = folhaDe(x);
      return {viagemId: x.id, docId: f ? f.id : null, titulo: rotaTexto(x),
        sub: data(x.partida) + (f ? '' : ' · ' + t('viagem_sem_folha')), anexos: f && Array.isArray(f.anexos) ? f.anexos.length : 0, semFolha: !f};
    })};
    return JSON.stringify(r);
  };

  // TC.janelaViagem(documento, editar, agora): a janela de uma viagem nova ou da viagem em curso (VistaJanelaViagem.de).
  TC.janelaViagem = function (documento, editar, agora) {
    let doc = ler(documento), v = editar ? viagemAtual(doc) : null, perfil = doc.perfil || {};
    if (editar && !v) return 'null';
    let ult = viagensDe(doc).sort((a, b) => b.partida - a.partida)[0];
    let valores = {};
    CAMPOS_VIAGEM.forEach(k => { valores[k] = v ? (v[k] == null ? '' : NUM_VIAGEM.includes(k) ? paraCampo(v[k]) : String(v[k])) : ''; });
    if (v) Object.assign(valores, {partida: v.partida, descarga: v.descarga == null ? null : v.descarga, em_equipa: v.em_equipa === true,
      adr: v.adr === true, ida_volta: v.ida_volta === true, ltflow: v.ltflow === true,
      paragens: (v.paragens || []).filter(p => p && p.id).map(p => ({id: p.id, tipo: p.tipo || 'descarga', nome: txt(p.nome), quando: p.quando == null ? null : p.quando}))});
    else {
      let km = kmConhecido(doc, agora, null);
      Object.assign(valores, {km_inicio: km == null ? '' : String(km), matricula_trator: ult && ult.matricula_trator || '',
        matricula_reboque: ult && ult.matricula_reboque || '', partida: Math.floor(agora / MIN) * MIN, descarga: null,
        em_equipa: perfil.em_dupla === true, adr: false, ida_volta: false, ltflow: false, paragens: []});
    }
    let rot = {origem: 'nova_origem', destino: 'nova_destino', regresso: 'nova_regresso', km_previstos: 'nova_km', km_inicio: 'nova_km_inicio',
      referencia: 'viagem_referencia', matricula_trator: 'viagem_matricula_trator', matricula_reboque: 'viagem_matricula_reboque',
      mercadoria: 'viagem_mercadoria', temperatura: 'viagem_temperatura', valor_viagem: 'viagem_valor', tipo: 'viagem_tipo',
      partida: 'nova_partida', descarga: 'nova_descarga', mais_paragens: 'nova_mais_paragens', mais_paragens_nota: 'nova_mais_paragens_nota',
      paragem_tipo: 'nova_paragem_tipo', paragem_onde: 'nova_paragem_onde', paragem_quando: 'nova_paragem_quando',
      paragem_tirar: 'nova_paragem_tirar', ordem: 'nova_ordem', juntar_carga: 'nova_juntar_carga', juntar_descarga: 'nova_juntar_descarga',
      juntar_paragem: 'nova_juntar_paragem', carga: 'viagem_cliente_carga', paragem: 'viagem_cliente_paragem',
      em_equipa: 'nova_em_dupla', adr: 'viagem_adr', ida_volta: 'nova_ida_volta', anexos: 'viagem_anexos', nota: 'nova_regresso_nota'};
    let rotulos = {};
    Object.keys(rot).forEach(k => { if (rot[k]) rotulos[k] = t(rot[k]); });
    let j = {novo: !v, titulo: t(v ? 'viagem_editar' : 'nova_titulo'), botao: t(v ? 'janela_guardar' : 'nova_criar'),
      cancelar: t('janela_cancelar'), rotulos, valores, anexos: textosAnexos(t('viagem_anexos_nota')),
      combinado: perfil.modelo_pagamento === 'ordenado_viagens'};
    let tp = PASSAGEIROS.includes(perfil.tipo_transporte) ? perfil.tipo_transporte : null;
    if (tp) {
      // Passageiros: o tipo de serviço escolhe-se na viagem; sem carga nem mercadoria, e o fim do serviço em vez da descarga.
      let pas = {passageiros: true, esconder: ['mercadoria', 'temperatura', 'matricula_reboque', 'adr', 'ltflow'],
        rotulos: {origem: t('nova_origem_passageiros'), destino: t('nova_destino_passageiros'), descarga: t('viagem_fim_servico'),
          mais_paragens: t('nova_mais_paragens_passageiros'), matricula_trator: t('viagem_matricula')},
        notaDescarga: t('nova_fim_servico_nota')};
      j.tipo = {valor: v && PASSAGEIROS.includes(v.tipo) ? v.tipo : tp, perfil: tp, topo: true,
        opcoes: PASSAGEIROS.map(x => ({valor: x, texto: t('transporte_' + x)})),
        porTipo: {passageiros_regular: Object.assign({}, pas), passageiros_ocasional: Object.assign({}, pas, {idaVolta: true})}};
    }
    return JSON.stringify(j);
  };

  // TC.guardarViagem(documento, editar, campos, ordem): cria ou muda a viagem em curso; as paragens ficam pela ordem dada.
  TC.guardarViagem = function (documento, editar, campos, ordem) {
    let doc = ler(documento), lst = arr(doc, 'viagens'), v = editar ? viagemAtual(doc) : null, c = campos || {};
    if (editar && !v) return erro('viagem_erro_sem');
    if (!txt(c.origem)) return erro('nova_erro_origem');
    if (!txt(c.destino)) return erro('nova_erro_destino');
    let partida = typeof c.partida === 'number' ? c.partida : null;
    if (!partida) return erro('nova_erro_partida');
    let descarga = typeof c.descarga === 'number' ? c.descarga : null;
    if (descarga != null && descarga < partida) return erro('nova_erro_descarga');
    let nums = {};
    for (let k of NUM_VIAGEM) {
      let n = k === 'valor_viagem' ? numeroDe(c[k]) : inteiroDe(c[k]);
      if (n != null && (isNaN(n) || n < 0)) return erro('nova_erro_numero', t(k === 'valor_viagem' ? 'viagem_valor' : k === 'km_inicio' ? 'nova_km_inicio' : 'nova_km'));
      nums[k] = n;
    }
    let antigas = {}, paragens = [], antes = null;
    (v && v.paragens || []).forEach(p => { if (p && p.id) antigas[p.id] = p; });
    let lista = Array.isArray(ordem) ? ordem : [];
    for (let i = 0; i < lista.length; i++) {
      let p = lista[i] || {}, nome = txt(p.nome), q = typeof p.quando === 'number' ? p.quando : null;
      if (!nome) return erro('nova_erro_paragem', i + 1);
      // As horas das paragens seguem a ordem delas, entre a partida e a descarga.
      if (q != null && q < partida) return erro('nova_erro_paragem_partida', i + 1);
      if (q != null && antes && q < antes.q) return erro('nova_erro_paragem_ordem', i + 1, antes.i + 1);
      if (q != null && descarga != null && q > descarga) return erro('nova_erro_paragem_descarga', i + 1);
      if (q != null) antes = {q, i};
      let id = p.id && antigas[p.id] ? p.id : uuid();
      paragens.push(Object.assign({}, antigas[id] || {}, {id, tipo: ['carga', 'descarga', 'paragem'].includes(p.tipo) ? p.tipo : 'descarga', nome, quando: q}));
    }
    let tipo = PASSAGEIROS.includes(c.tipo) ? c.tipo : null;
    let novo = v || {id: uuid(), estado: 'aberta', criada: Date.now(), etapas: {}, documentos: [], km_fim: null, fim: null};
    CAMPOS_VIAGEM.forEach(k => { novo[k] = NUM_VIAGEM.includes(k) ? nums[k] : txt(c[k]); });
    Object.assign(novo, {partida, descarga, em_equipa: c.em_equipa === true, adr: c.adr === true, ida_volta: c.ida_volta === true,
      ltflow: c.ltflow === true, tipo, paragens});
    let et = novo.etapas && typeof novo.etapas === 'object' ? novo.etapas : (novo.etapas = {});
    Object.keys(et).forEach(k => { if (!['origem', 'destino', 'regresso'].includes(k) && !paragens.some(p => p.id === k)) delete et[k]; });
    // Os ficheiros juntos na janela ficam nos documentos da viagem.
    let anexos = Array.isArray(c.anexos) ? c.anexos.filter(a => a && a.id) : [];
    if (!Array.isArray(novo.documentos)) novo.documentos = [];
    if (anexos.length) novo.documentos.push({id: uuid(), tipo: 'outro', nota: '', anexos, criado: Date.now()});
    // O serviço de passageiros desta viagem passa a ser o serviço em curso a partir da partida (TC.servico).
    if (tipo && servicoEm(doc, partida) !== tipo) arr(doc, 'servicos').push({id: uuid(), desde: partida, tipo});
    if (!v) lst.push(novo);
    return comDados(doc);
  };

  // TC.marcarEtapa(documento, chave, agora): marca a etapa da viagem em curso como feita (agora null desmarca).
  // {dados: null} quando nada muda.
  TC.marcarEtapa = function (documento, chave, agora) {
    let doc = ler(documento), v = viagemAtual(doc);
    if (!v || !etapas(doc, v).some(e => e.chave === chave)) return JSON.stringify({dados: null});
    let et = v.etapas && typeof v.etapas === 'object' ? v.etapas : (v.etapas = {});
    if (agora == null) { if (et[chave] == null) return JSON.stringify({dados: null}); delete et[chave]; }
    else { if (et[chave] != null) return JSON.stringify({dados: null}); et[chave] = agora; }
    return comDados(doc);
  };

  // TC.terminarJanela(documento): os textos da janela de terminar a viagem em curso.
  TC.terminarJanela = function (documento) {
    let doc = ler(documento), v = viagemAtual(doc);
    if (!v) return 'null';
    return JSON.stringify({titulo: t('terminar_titulo'), rota: rotaTexto(v), km_fim: t('terminar_km_fim'),
      opcional: v.km_inicio != null ? t('terminar_km_nota', numero(v.km_inicio)) : t('nova_opcional'),
      botao: t('terminar_botao'), cancelar: t('janela_cancelar')});
  };

  // TC.terminarViagem(documento, kmFim, agora): termina a viagem em curso; os km finais (opcionais) não ficam abaixo dos do início.
  TC.terminarViagem = function (documento, kmFim, agora) {
    let doc = ler(documento), v = viagemAtual(doc);
    if (!v) return erro('viagem_erro_sem');
    let km = inteiroDe(kmFim);
    if (km != null && isNaN(km)) return erro('terminar_km_erro_numero');
    if (km != null && v.km_inicio != null && km < v.km_inicio) return erro('terminar_km_erro', numero(v.km_inicio));
    Object.assign(v, {estado: 'terminada', fim: agora, km_fim: km});
    return comDados(doc);
  };

  // TC.docViagem(documento, id, viagemId, tipoNovo): a janela de um documento da viagem (a em curso se viagemId é null).
  TC.docViagem = function (documento, id, viagemId, tipoNovo) {
    let doc = ler(documento), v = viagemId ? viagensDe(doc).find(x => x.id === viagemId) : viagemAtual(doc);
    if (!v) return 'null';
    let d = id ? (v.documentos || []).find(x => x && x.id === id) : null;
    if (id && !d) return 'null';
    let tipos = tiposDoc(doc, v, d ? d.tipo : tipoNovo);
    return JSON.stringify({novo: !d, titulo: t(d ? 'docv_titulo' : 'viagem_juntar_documento'), rota: rotaTexto(v),
      botao: t('janela_guardar'), cancelar: t('janela_cancelar'), apagar: t('docv_apagar'), apagarConfirmar: t('gasto_apagar_confirmar'),
      rotulos: {tipo: t('docv_tipo'), anexos: t('docv_ficheiros'), nota: t('docv_nota')},
      tipos: tipos.map(x => ({valor: x, texto: t('docv_' + x)})),
      valores: {tipo: d ? d.tipo : tipos[0], nota: d ? d.nota || '' : '', anexos: d && Array.isArray(d.anexos) ? d.anexos : []},
      anexos: textosAnexos(t('ler_nota_documento')), viagemId: v.id});
  };

  // TC.guardarDocViagem(documento, id, d, viagemId): guarda o documento na viagem; precisa de um ficheiro ou de uma nota.
  TC.guardarDocViagem = function (documento, id, d, viagemId) {
    let doc = ler(documento), v = viagemId ? viagensDe(doc).find(x => x.id === viagemId) : viagemAtual(doc);
    if (!v) return erro('viagem_erro_sem');
    d = d || {};
    let anexos = Array.isArray(d.anexos) ? d.anexos.filter(a => a && a.id) : [], nota = txt(d.nota);
    if (!anexos.length && !nota) return erro('docv_erro_vazio');
    let tipo = DOCS.concat(DOCS_PASSAGEIROS).includes(d.tipo) ? d.tipo : 'outro';
    let ds = Array.isArray(v.documentos) ? v.documentos : (v.documentos = []), x = id ? ds.find(y => y && y.id === id) : null;
    if (id && !x) return erro('docv_erro_sumiu');
    if (x) Object.assign(x, {tipo, nota, anexos});
    else ds.push({id: uuid(), tipo, nota, anexos, criado: Date.now()});
    return comDados(doc);
  };

  // TC.apagarDocViagem(documento, id, viagemId): tira o documento; os ficheiros vão com o aviso (para o desfazer).
  TC.apagarDocViagem = function (documento, id, viagemId) {
    let doc = ler(documento), v = viagemId ? viagensDe(doc).find(x => x.id === viagemId) : viagemAtual(doc);
    let ds = v && Array.isArray(v.documentos) ? v.documentos : [], i = ds.findIndex(x => x && x.id === id);
    if (i < 0) return comDados(doc, {anexos: [], aviso: ''});
    let d = ds.splice(i, 1)[0];
    return comDados(doc, {anexos: (d.anexos || []).map(a => a && a.id).filter(Boolean), aviso: t('aviso_apagado_documento', t('docv_' + d.tipo))});
  };

  // ── Textos ──
  Object.assign(TEXTOS.pt, {
    gasto_titulo_folha: 'Gastos desta folha', gasto_titulo_viagem: 'Gastos da viagem', gasto_periodo: '{0} a {1}',
    gasto_vazio: 'Ainda sem gastos neste período.', gasto_abastecimento: 'Abastecimento', gasto_despesa: 'Despesa', gasto_refeicao: 'Refeição',
    gasto_novo_abastecimento: 'Novo abastecimento', gasto_nova_despesa: 'Nova despesa', gasto_nova_refeicao: 'Nova refeição',
    gasto_gasoleo: 'Gasóleo', gasto_adblue: 'AdBlue (litros)', gasto_adblue_n: '{0} L de AdBlue', gasto_n_1: '1 gasto', gasto_n: '{0} gastos',
    gasto_a_receber: 'A receber da empresa', gasto_a_receber_nota: 'Pagos do seu bolso: a empresa devolve.',
    gasto_empresa_pagou: 'Pagos pela empresa', gasto_pessoais: 'Pessoais', gasto_pessoais_nota: 'Gastos seus, que ninguém devolve.',
    gasto_total_pago: 'Total pago', gasto_do_bolso: 'do seu bolso', gasto_da_empresa: 'pela empresa', gasto_pessoal: 'pessoal',
    gasto_pago_eu: 'Eu (a empresa devolve)', gasto_pago_empresa: 'A empresa (cartão ou conta)', gasto_pago_pessoal: 'Eu (gasto pessoal)',
    gasto_talao: 'Talão', gasto_recibo: 'Recibo ou fatura', gasto_categoria: 'Categoria', gasto_restaurante: 'Restaurante',
    gasto_restaurante_dica: 'Nome do restaurante', gasto_restaurante_nota: 'Fica na lista dos restaurantes, com o parque e a avaliação.',
    gasto_data: 'Data e hora', gasto_litros_a: 'Gasóleo (litros)', gasto_litros_b: 'Gasóleo do frio (litros)',
    gasto_litros_b_nota: 'O depósito do grupo de frio, se encheu à parte.', gasto_km: 'Km no conta-quilómetros',
    gasto_valor: 'Valor pago', gasto_moeda: 'Moeda', gasto_pago_com: 'Quem pagou', gasto_pago_com_nota: 'Conta para o que a empresa lhe deve.',
    gasto_descricao: 'Descrição', gasto_descricao_dica: 'Ex.: portagem da A1', gasto_onde: 'Onde', gasto_onde_dica: 'Localidade ou sítio',
    gasto_posto: 'Posto', gasto_posto_dica: 'Posto de abastecimento', gasto_escolhe: 'Escolha…',
    gasto_da_viagem: 'Gasto desta viagem ({0})', gasto_apagar: 'Apagar', gasto_apagar_confirmar: 'Toque outra vez para apagar',
    gasto_erro_valor: 'Indique o valor pago.', gasto_erro_litros: 'Indique os litros abastecidos.',
    gasto_erro_categoria: 'Escolha a categoria.', gasto_erro_km_numero: 'Os km são um número inteiro.',
    gasto_erro_km: 'Os km ({0}) não podem ficar abaixo dos de um abastecimento anterior ({1} km, {2}).',
    gasto_erro_km_depois: 'Os km ({0}) não podem passar dos de um abastecimento posterior ({1} km, {2}).',
    gasto_erro_sumiu: 'Este gasto já não existe.',
    categoria_alimentacao: 'Alimentação', categoria_portagem: 'Portagem', categoria_estacionamento: 'Estacionamento',
    categoria_duche: 'Duche', categoria_lavagem: 'Lavagem', categoria_reparacao: 'Reparação', categoria_alojamento: 'Alojamento',
    categoria_multa: 'Multa', categoria_adiantamento: 'Adiantamento', categoria_outro: 'Outro',
    restaurantes_titulo: 'Restaurantes', restaurantes_recentes: 'os últimos primeiro', restaurantes_por_distancia: 'os mais perto primeiro',
    restaurantes_perto: 'Perto de mim', restaurantes_por_data: 'Por data', restaurantes_a: 'a {0}',
    restaurantes_vazio: 'Ainda sem restaurantes. Registe uma refeição ou junte um restaurante.',
    restaurantes_registar: 'Registar refeição', restaurantes_juntar: 'Juntar restaurante',
    restaurantes_sem_posicao: 'Sem posição: ligue a localização.', restaurantes_refeicoes_1: '1 refeição', restaurantes_refeicoes_n: '{0} refeições',
    restaurantes_sem_refeicoes: 'Sem refeições registadas', restaurantes_ultima: 'última a {0}', restaurantes_pagaste: 'pagou {0}',
    restaurantes_no_periodo: 'Refeições nesta folha', restaurantes_media: 'média {0}',
    restaurante_titulo: 'Restaurante', restaurante_nome: 'Nome', restaurante_nome_dica: 'Nome do restaurante',
    restaurante_parque: 'Parque para camiões', restaurante_parque_sim: 'Tem parque para camiões', restaurante_parque_nao: 'Sem parque para camiões',
    restaurante_nao_sei: 'Não sei', restaurante_com_parque: 'Com parque para camiões', restaurante_sem_parque: 'Sem parque para camiões',
    restaurante_avaliacao: 'Avaliação', restaurante_avaliacao_n: '{0} de 5 estrelas', restaurante_sem_avaliacao: 'Sem avaliação',
    restaurante_nota: 'Nota', restaurante_nota_dica: 'Ex.: prato do dia bom, fecha ao domingo', restaurante_apagar: 'Apagar restaurante',
    restaurante_apagar_nota: 'As refeições registadas lá ficam nos gastos.', restaurante_erro_nome: 'Indique o nome do restaurante.',
    restaurante_ja_existe: 'Já há um restaurante chamado «{0}».',
    ler_sem_conta: 'Entre na conta para ler as fotos.', ler_a_ler: 'A ler a foto…', ler_falhou: 'Não foi possível ler a foto.',
    ler_sem_rede: 'Sem rede: a foto fica, lê-se depois.', ler_nada: 'Não se leu nada da foto.', ler_preenchido: 'Preenchido com o que se leu: confira.',
    ler_mantido: 'Leu-se a foto; os campos que já escreveu ficam.', ler_nota_talao: 'Tire uma foto ao talão: os litros, o valor e a data preenchem-se.',
    ler_nota_recibo: 'Tire uma foto ao recibo: o valor e a data preenchem-se.', ler_nota_documento: 'Fotos ou ficheiros deste documento.',
    ler_nota_ordem: 'Com várias fotos, cada campo vem da primeira que o traz.',
    viagem_titulo: 'Viagem', viagem_em_curso: 'Em curso', viagem_sem: 'Sem viagem em curso.', viagem_nova: 'Nova viagem',
    viagem_editar: 'Editar viagem', viagem_terminar: 'Terminar viagem', viagem_partida: 'Partida', viagem_descarga: 'Descarga',
    viagem_fim_servico: 'Fim do serviço', viagem_regresso: 'Regresso', viagem_conduzido: 'Conduzido nesta viagem',
    viagem_km_previstos: '{0} km previstos', viagem_matricula: 'Matrícula', viagem_matricula_trator: 'Matrícula do trator',
    viagem_matricula_reboque: 'Matrícula do reboque', viagem_mercadoria: 'Mercadoria', viagem_temperatura: 'Temperatura',
    viagem_referencia: 'Referência', viagem_valor: 'Valor da viagem', viagem_adr: 'ADR (mercadoria perigosa)', viagem_tipo: 'Serviço',
    viagem_depois_descarga: 'A descarga estava marcada para {0}. Se já descarregou, termine a viagem.',
    viagem_depois_fim_servico: 'O serviço acabava às {0}. Se já acabou, termine a viagem.',
    viagem_clientes: 'Cargas e descargas', viagem_clientes_passageiros: 'Paragens', viagem_cliente_carga: 'Carga',
    viagem_cliente_descarga: 'Descarga', viagem_cliente_paragem: 'Paragem',
    viagem_documentos: 'Documentos', viagem_documentos_vazio: 'Sem documentos. Junte a CMR, a guia ou o comprovativo de entrega.',
    viagem_documentos_vazio_passageiros: 'Sem documentos. Junte a folha de itinerário.', viagem_documentos_vazio_regular: 'Sem documentos.',
    viagem_juntar_documento: 'Juntar documento', viagem_sem_folha: 'sem folha de itinerário',
    viagem_sem_folha_aviso: 'Serviço ocasional sem folha de itinerário: tem de ir a bordo.',
    viagem_folhas_56: 'Folhas de itinerário', viagem_folhas_56_nota: 'Cada serviço ocasional leva a sua folha de itinerário a bordo.',
    viagem_a_seguir: 'Viagens a seguir', viagem_a_seguir_nota: 'Passam a esta quando terminar a viagem em curso.', viagem_parte: 'parte {0}',
    viagem_marcar_feito: 'Feito', viagem_feito_aviso: 'Etapa marcada como feita', viagem_feito_as: 'feito {0}',
    viagem_anexos: 'Documentos da viagem', viagem_anexos_nota: 'Ficam nos documentos desta viagem.', viagem_erro_sem: 'Não há viagem em curso.',
    nova_titulo: 'Nova viagem', nova_criar: 'Criar viagem', nova_origem: 'Origem', nova_destino: 'Destino',
    nova_origem_passageiros: 'Início do serviço', nova_destino_passageiros: 'Destino do serviço', nova_regresso: 'Regresso (opcional)',
    nova_regresso_nota: 'Onde acaba a viagem depois da descarga.', nova_km: 'Km previstos', nova_km_inicio: 'Km no início',
    nova_partida: 'Partida', nova_descarga: 'Descarga', nova_em_dupla: 'Em equipa (dois condutores)', nova_ida_volta: 'Ida e volta',
    nova_mais_paragens: 'Paragens pelo caminho', nova_mais_paragens_passageiros: 'Paragens do serviço',
    nova_mais_paragens_nota: 'Pela ordem em que as vai fazer.', nova_paragem_tipo: 'Tipo', nova_paragem_onde: 'Onde',
    nova_paragem_quando: 'Quando', nova_paragem_tirar: 'Tirar paragem', nova_ordem: 'Subir na ordem', nova_juntar_carga: '+ Carga',
    nova_juntar_descarga: '+ Descarga', nova_juntar_paragem: '+ Paragem', nova_opcional: 'Opcional',
    nova_fim_servico_nota: 'Quando acaba o serviço.',
    nova_erro_origem: 'Indique a origem.', nova_erro_destino: 'Indique o destino.', nova_erro_partida: 'Indique a hora de partida.',
    nova_erro_descarga: 'A descarga não pode ficar antes da partida.', nova_erro_numero: '{0}: escreva um número.',
    nova_erro_paragem: 'Indique onde fica a paragem {0}.', nova_erro_paragem_partida: 'A paragem {0} fica antes da partida.',
    nova_erro_paragem_ordem: 'A paragem {0} está marcada para antes da paragem {1}: mude a ordem ou a hora.',
    nova_erro_paragem_descarga: 'A paragem {0} fica depois da descarga.',
    terminar_titulo: 'Terminar viagem', terminar_km_fim: 'Km no fim', terminar_botao: 'Terminar', terminar_km_nota: 'Opcional. No início: {0} km.',
    terminar_km_erro: 'Os km do fim não podem ficar abaixo dos do início ({0} km).', terminar_km_erro_numero: 'Os km são um número inteiro.',
    docv_titulo: 'Documento da viagem', docv_tipo: 'Tipo de documento', docv_ficheiros: 'Fotos ou ficheiros', docv_nota: 'Nota',
    docv_apagar: 'Apagar documento', docv_erro_vazio: 'Junte uma foto, um ficheiro ou uma nota.', docv_erro_sumiu: 'Este documento já não existe.',
    docv_cmr: 'CMR', docv_guia: 'Guia de transporte', docv_documento_de_carga: 'Documento de carga', docv_documento_de_descarga: 'Documento de descarga',
    docv_comprovativo_de_entrega: 'Comprovativo de entrega', docv_ticket_termografo: 'Talão do termógrafo',
    docv_folha_itinerario: 'Folha de itinerário', docv_outro: 'Outro documento',
    fonte_1073_art12: 'Reg. (CE) 1073/2009, art. 12.º',
  });
  // Textos partilhados com outras partes: só se ainda não existem.
  let comuns = {anexo_digitalizar: 'Digitalizar', anexo_foto: 'Foto', anexo_ficheiro: 'Ficheiro', anexo_nota: 'Fotos ou ficheiros (até 15 MB cada).',
    anexo_a_guardar: 'A guardar…', anexo_grande: '«{nome}» passa dos 15 MB.', anexo_falhou: 'Não foi possível guardar o ficheiro.',
    anexo_nao_esta: 'O ficheiro já não está neste telemóvel.', anexo_tirar: 'Tirar «{nome}»',
    avaliacao_1: '★ 1 — mau', avaliacao_2: '★ 2 — fraco', avaliacao_3: '★ 3 — razoável', avaliacao_4: '★ 4 — bom', avaliacao_5: '★ 5 — muito bom',
    aviso_apagado_gasto: 'Apagado: {0}', aviso_apagado_restaurante: 'Apagado: {0}', aviso_apagado_documento: 'Apagado: {0}',
    editar_usar_posicao: 'Usar a posição atual', editar_a_localizar: 'A localizar…', editar_sem_posicao: 'Sem posição: ligue a localização.',
    editar_pais: 'País', transporte_passageiros_regular: 'Linha regular', transporte_passageiros_ocasional: 'Serviço ocasional'};
  Object.keys(comuns).forEach(k => { if (TEXTOS.pt[k] == null) TEXTOS.pt[k] = comuns[k]; });
})();
// ══ fim: Despesas e viagens ══

// ══ Empresa, documentos e compras ══
// Empresa (fretes, clientes, custos fixos), documentos (validades e arquivo) e compras (lista,
// camião, idas). Numa função fechada: os ajudantes daqui não colidem com os das outras partes.
// No documento: fretes, clientes, custos, documentos, arquivo (arrays de linhas com id) e
// compras {lista, camiao, idas, habituais, feitos}.
(function () {
  const MOEDAS = ['EUR', 'GBP', 'CHF', 'PLN', 'CZK', 'HUF', 'RON', 'BGN', 'SEK', 'DKK', 'NOK'];
  const PAISES = ['PT', 'ES', 'FR', 'DE', 'IT', 'NL', 'BE', 'LU', 'AT', 'CH', 'PL', 'CZ', 'SK', 'HU', 'RO', 'BG', 'SI', 'HR',
    'DK', 'SE', 'NO', 'FI', 'IE', 'GB', 'GR', 'LT', 'LV', 'EE', 'MA', 'TR', 'UA'];

  // ── Ajudantes ──
  function lista(o, k) { if (!Array.isArray(o[k])) o[k] = []; return o[k]; }
  function achar(arr, id) { return arr.find(x => x && x.id === id) || null; }
  function tirar(arr, x) { let i = arr.indexOf(x); if (i >= 0) arr.splice(i, 1); }
  function texto(v) { return v == null ? '' : String(v).trim(); }
  function dataIso(s) { s = texto(s); return deIso(s) != null && /^\d{4}-\d{2}-\d{2}$/.test(s) ? s : ''; }
  function mesma(a, b) { return norm(a) === norm(b); }
  const ACENTOS = {á: 'a', à: 'a', â: 'a', ã: 'a', ä: 'a', é: 'e', è: 'e', ê: 'e', ë: 'e', í: 'i', ì: 'i', î: 'i', ï: 'i',
    ó: 'o', ò: 'o', ô: 'o', õ: 'o', ö: 'o', ú: 'u', ù: 'u', û: 'u', ü: 'u', ç: 'c', ñ: 'n', ł: 'l', ś: 's', ź: 'z', ż: 'z', ć: 'c', ń: 'n', ę: 'e', ą: 'a'};
  // norm(s): minúsculas, sem acentos, espaços colapsados (como o normalizar() do Kotlin).
  function norm(s) { return texto(s).toLowerCase().replace(/[^\x00-\x7f]/g, c => ACENTOS[c] || c).replace(/\s+/g, ' '); }
  // montante(s): o valor escrito ("1.234,56", "12,5", "12.50", número) ou NaN.
  function montante(v) {
    if (typeof v === 'number') return v;
    let s = texto(v).replace(/[\s\u00a0€]/g, '');
    if (!/^-?[\d.,]+$/.test(s)) return NaN;
    let v1 = s.lastIndexOf(','), p1 = s.lastIndexOf('.');
    if (v1 >= 0 && p1 >= 0) s = v1 > p1 ? s.replace(/\./g, '').replace(',', '.') : s.replace(/,/g, '');
    else if (v1 >= 0) s = /^-?\d{1,3}(,\d{3}){2,}$/.test(s) ? s.replace(/,/g, '') : s.replace(',', '.');
    else if (/^-?\d{1,3}(\.\d{3})+$/.test(s) && !/^-?\d\.\d{3}$/.test(s) || /\..*\./.test(s)) s = s.replace(/\./g, '');
    let n = Number(s);
    return isFinite(n) ? n : NaN;
  }
  function simbolo(m) { return !m || m === 'EUR' ? '€' : m; }
  function dinheiro(x, moeda) { return numero(x, 2) + '\u00a0' + simbolo(moeda); }
  // campoValor(x): o número para um campo de texto ("12,30").
  function campoValor(x) { return x.toFixed(2).replace('.', t('_decimal')); }
  // Somas por moeda, sem conversões: {EUR: 10, CHF: 5} → "10,00 € + 5,00 CHF".
  function somar(s, moeda, x) { if (isFinite(x) && x) s[moeda || 'EUR'] = (s[moeda || 'EUR'] || 0) + x; return s; }
  function somas(s, sinal) {
    let ks = Object.keys(s).filter(k => Math.abs(s[k]) >= 0.005).sort((a, b) => (b === 'EUR') - (a === 'EUR') || (a < b ? -1 : 1));
    if (!ks.length) return dinheiro(0);
    return ks.map(k => dinheiro((sinal || 1) * s[k], k)).join(' + ');
  }
  function menos(a, b) { let r = Object.assign({}, a); for (let k of Object.keys(b)) r[k] = (r[k] || 0) - b[k]; return r; }
  function plural(n, k1, kn) { return t(n === 1 ? k1 : kn, n); }
  function dias(n) { return t(n === 1 ? 'un_dia' : 'un_dias', n); }
  // diasAte(isoData, agora): dias de hoje até essa data (negativo: já passou).
  function diasAte(s, agora) { return Math.round((deIso(s) - inicioDia(agora)) / DIA); }
  function dataDe(s) { let ms = deIso(s); return ms == null ? '' : data(ms); }
  function somarMeses(ms, n) { let d = new Date(ms); return new Date(d.getFullYear(), d.getMonth() + n, d.getDate()).getTime(); }
  function somarAnos(s, n) { let d = new Date(deIso(s)); return iso(new Date(d.getFullYear() + n, d.getMonth(), d.getDate()).getTime()); }
  function nomeMes(ms) { let d = new Date(ms); return t('_mes_ano', t('_meses_longos').split('|')[d.getMonth()], d.getFullYear()); }
  function pares(codigos, prefixo) { return codigos.map(c => [c, t(prefixo + c)]); }
  function anexosDe(x) { return Array.isArray(x) ? x.filter(f => f && typeof f === 'object' && f.id) : []; }
  function idsAnexos(x) { return anexosDe(x && x.anexos).map(f => f.id); }
  function apagado(doc, aviso, anexos) { return comDados(doc, {aviso, anexos: anexos || []}); }
  function janela(titulo, extra) {
    return Object.assign({titulo, cancelar: t('janela_cancelar'), botao: t('janela_guardar'),
      apagar: t('_edc_apagar'), apagarConfirmar: t('_edc_apagar_confirmar')}, extra);
  }

  // ── Empresa ──

  const ESTADOS = ['por_faturar', 'faturado', 'pago'];
  const TIPOS_CUSTO = ['leasing', 'seguro', 'iuc', 'inspecao', 'tacografo', 'contabilista', 'seguranca_social', 'telemovel', 'outro'];
  const CAMPOS_FRETE = ['cliente', 'data', 'valor', 'moeda', 'viagem_id', 'descricao', 'estado', 'fatura_numero', 'fatura_data', 'vencimento', 'pago_em', 'nota'];
  const CAMPOS_CUSTO = ['tipo', 'descricao', 'valor', 'moeda', 'periodicidade', 'inicio', 'fim'];

  function clientePorNome(doc, nome) { return lista(doc, 'clientes').find(c => mesma(c.nome, nome)) || null; }
  function fretesDe(doc, nome) { return lista(doc, 'fretes').filter(f => mesma(f.cliente, nome)); }
  function prazoDe(c) { let n = parseInt(c && c.prazo_dias, 10); return isFinite(n) && n >= 0 ? n : -1; }
  // Um frete por cobrar está vencido quando a data de vencimento já passou.
  function vencido(f, agora) { return f.estado !== 'pago' && !!dataIso(f.vencimento) && diasAte(f.vencimento, agora) < 0; }
  // O texto do vencimento de um frete por cobrar.
  function vencimentoTexto(f, agora) {
    if (f.estado === 'por_faturar') return t('frete_por_faturar');
    if (!dataIso(f.vencimento)) return t('empresa_sem_vencimento');
    let n = diasAte(f.vencimento, agora);
    return n < 0 ? t('empresa_venceu', dias(-n)) : t('empresa_vence', dataCurta(deIso(f.vencimento)));
  }
  function freteItem(f, agora, cobrar) {
    let v = montante(f.valor), partes = [];
    if (cobrar) partes.push(vencimentoTexto(f, agora));
    else if (dataIso(f.data)) partes.push(dataCurta(deIso(f.data)));
    if (texto(f.descricao)) partes.push(texto(f.descricao));
    let estado = f.estado === 'pago' ? (dataIso(f.pago_em) ? t('empresa_pago_em', dataCurta(deIso(f.pago_em))) : t('frete_pago'))
      : f.estado === 'faturado' ? (texto(f.fatura_numero) ? t('empresa_fatura_n', texto(f.fatura_numero)) : t('frete_faturado'))
      : t('frete_por_faturar');
    return {id: f.id, titulo: texto(f.cliente) || t('empresa_sem_cliente'), detalhe: partes.join(' · '),
      valor: isFinite(v) ? dinheiro(v, f.moeda) : '', estado, vencido: vencido(f, agora)};
  }
  // A parte de um custo fixo num mês [ini, fim[: mensal inteiro; anual dividido por 12.
  function custoNoMes(c, ini, fim) {
    let v = montante(c.valor);
    if (!isFinite(v)) return 0;
    let a = deIso(c.inicio), b = deIso(c.fim);
    if ((a != null && a >= fim) || (b != null && b < ini)) return 0;
    return c.periodicidade === 'anual' ? v / 12 : v;
  }
  // As despesas do mês (TC.despesas: gastos, menos os pessoais) e as compras do camião (sem a parte de casa).
  function gastosNoMes(doc, ini, fim) {
    let s = {}, n = 0;
    for (let g of lista(doc, 'gastos')) {
      if (!g || typeof g.data !== 'number' || g.data < ini || g.data >= fim || g.pago_por === 'pessoal') continue;
      let v = montante(g.valor);
      if (isFinite(v)) { somar(s, g.moeda, v); n++; }
    }
    for (let i of lista(compras(doc), 'idas')) {
      if (!i || typeof i.data !== 'number' || i.data < ini || i.data >= fim) continue;
      let v = montante(i.valor), c = montante(i.casa);
      if (isFinite(v)) { somar(s, i.moeda, v - (isFinite(c) ? c : 0)); n++; }
    }
    return {s, n};
  }

  // TC.empresa(documento, agora, passo): o mês (passo ≤ 0 meses antes do de agora) e o que há por cobrar.
  TC.empresa = function (documento, agora, passo) {
    let doc = ler(documento), d = new Date(agora);
    passo = Math.min(0, passo | 0);
    let ini = new Date(d.getFullYear(), d.getMonth() + passo, 1).getTime();
    let fim = new Date(d.getFullYear(), d.getMonth() + passo + 1, 1).getTime();
    let fretes = lista(doc, 'fretes'), clientes = lista(doc, 'clientes'), custos = lista(doc, 'custos');

    let doMes = fretes.filter(f => { let ms = deIso(f.data); return ms != null && ms >= ini && ms < fim; })
      .sort((a, b) => (a.data < b.data) - (a.data > b.data));
    let ganho = {};
    for (let f of doMes) somar(ganho, f.moeda, montante(f.valor));
    let fixos = {}, nFixos = 0;
    for (let c of custos) { let v = custoNoMes(c, ini, fim); if (v) { somar(fixos, c.moeda, v); nFixos++; } }
    let g = gastosNoMes(doc, ini, fim);
    let mes = nomeMes(ini);
    let resultado = {
      titulo: t('empresa_resultado'), mes, atual: passo === 0,
      anterior: t('empresa_mes_anterior'), seguinte: t('empresa_mes_seguinte'), mesAtual: t('empresa_mes_atual'),
      linhas: [
        {rotulo: t('empresa_fretes_do_mes'), detalhe: plural(doMes.length, 'empresa_fretes_1', 'empresa_fretes_n'), valor: somas(ganho)},
        {rotulo: t('empresa_fixos'), detalhe: plural(nFixos, 'empresa_custos_1', 'empresa_custos_n'), valor: somas(fixos, -1)},
        {rotulo: t('empresa_gastos'), detalhe: t('empresa_gastos_nota'), valor: somas(g.s, -1)},
      ],
      sobra: {rotulo: t('empresa_sobra'), valor: somas(menos(menos(ganho, fixos), g.s))},
      nota: t('empresa_nota_gestao'),
    };

    // Por cobrar: todos os fretes ainda não pagos, por cliente e por data de vencimento.
    let porCobrar = fretes.filter(f => f.estado !== 'pago' && isFinite(montante(f.valor)))
      .sort((a, b) => (dataIso(a.vencimento) || '9') < (dataIso(b.vencimento) || '9') ? -1
        : (dataIso(a.vencimento) || '9') > (dataIso(b.vencimento) || '9') ? 1 : (a.data < b.data ? -1 : 1));
    let porCliente = {}, ordem = [];
    for (let f of porCobrar) {
      let k = norm(f.cliente);
      if (!porCliente[k]) { porCliente[k] = {nome: texto(f.cliente) || t('empresa_sem_cliente'), s: {}, n: 0, vencido: false, total: 0}; ordem.push(k); }
      let c = porCliente[k];
      somar(c.s, f.moeda, montante(f.valor)); c.n++; c.total += montante(f.valor);
      if (vencido(f, agora)) c.vencido = true;
    }
    let linhasCobrar = ordem.map(k => porCliente[k]).sort((a, b) => b.total - a.total)
      .map(c => ({rotulo: c.nome, detalhe: plural(c.n, 'empresa_fretes_1', 'empresa_fretes_n'), valor: somas(c.s), vencido: c.vencido}));
    let venc = porCobrar.filter(f => vencido(f, agora));
    if (venc.length) {
      let s = {};
      for (let f of venc) somar(s, f.moeda, montante(f.valor));
      linhasCobrar.push({rotulo: plural(venc.length, 'empresa_vencidas_1', 'empresa_vencidas_n'), detalhe: '', valor: somas(s), vencido: true});
    }
    if (porCobrar.length) {
      let pf = {}, fa = {};
      for (let f of porCobrar) somar(f.estado === 'faturado' ? fa : pf, f.moeda, montante(f.valor));
      if (Object.keys(pf).length && Object.keys(fa).length) {
        linhasCobrar.push({rotulo: t('empresa_por_faturar'), detalhe: '', valor: somas(pf)});
        linhasCobrar.push({rotulo: t('empresa_faturado_por_receber'), detalhe: '', valor: somas(fa)});
      }
    }

    let hoje = iso(agora);
    return JSON.stringify({
      desfazer: t('aviso_desfazer'), resultado,
      cobrar: {titulo: t('empresa_por_cobrar'), linhas: linhasCobrar, itens: porCobrar.map(f => freteItem(f, agora, true)), vazio: t('empresa_nada_por_cobrar')},
      fretes: {titulo: t('empresa_fretes'), mes, botao: t('empresa_novo_frete'), itens: doMes.map(f => freteItem(f, agora, false)), vazio: t('empresa_fretes_vazio')},
      clientes: {titulo: t('empresa_clientes'), nota: '', botao: t('empresa_novo_cliente'), vazio: t('empresa_clientes_vazio'),
        itens: clientes.slice().sort((a, b) => norm(a.nome) < norm(b.nome) ? -1 : 1).map(c => {
          let s = {}, fs = fretesDe(doc, c.nome), p = prazoDe(c);
          for (let f of fs) if (f.estado !== 'pago') somar(s, f.moeda, montante(f.valor));
          return {id: c.id, titulo: texto(c.nome), detalhe: [texto(c.nif) && t('cliente_nif_curto', texto(c.nif)), texto(c.pais),
            plural(fs.length, 'empresa_fretes_1', 'empresa_fretes_n')].filter(x => x).join(' · '),
            valor: Object.keys(s).length ? somas(s) : '', valorNota: Object.keys(s).length ? t('empresa_por_cobrar_curto') : p >= 0 ? t('cliente_prazo_n', p) : ''};
        })},
      custos: {titulo: t('empresa_fixos'), nota: t('empresa_fixos_nota'), botao: t('empresa_novo_custo'), vazio: t('empresa_fixos_vazio'),
        itens: custos.map(c => {
          let ativo = custoNoMes(c, deIso(hoje), deIso(hoje) + 1) !== 0, v = montante(c.valor);
          let det = [texto(c.descricao), t('periodicidade_' + (c.periodicidade === 'anual' ? 'anual' : 'mensal'))];
          if (dataIso(c.fim)) det.push(t(ativo ? 'custo_ate' : 'custo_acabou', dataDe(c.fim)));
          return {id: c.id, titulo: t('custo_' + (TIPOS_CUSTO.includes(c.tipo) ? c.tipo : 'outro')), detalhe: det.filter(x => x).join(' · '),
            valor: isFinite(v) ? dinheiro(v, c.moeda) : '',
            valorNota: c.periodicidade === 'anual' && isFinite(v) ? t('custo_no_mes', dinheiro(v / 12, c.moeda)) : ''};
        })},
    });
  };

  // As viagens do documento para ligar um frete: [[id, "Origem → Destino · dd/mm"]].
  function viagensPares(doc) {
    let vs = [];
    for (let v of (Array.isArray(doc.viagens) ? doc.viagens : []).concat(doc.viagem && doc.viagem.id ? [doc.viagem] : [])) {
      if (!v || !v.id || vs.some(x => x[0] === v.id)) continue;
      let rota = [texto(v.origem), texto(v.destino)].filter(x => x).join(' → ') || texto(v.referencia) || v.id;
      vs.push([v.id, typeof v.partida === 'number' ? rota + ' · ' + dataCurta(v.partida) : rota]);
    }
    return [['', t('frete_sem_viagem')]].concat(vs.reverse());
  }

  // TC.janelaFrete(documento, id|null, agora)
  TC.janelaFrete = function (documento, id, agora) {
    let doc = ler(documento), f = id ? achar(lista(doc, 'fretes'), id) : null;
    if (id && !f) return 'null';
    let valores = {};
    for (let k of CAMPOS_FRETE) valores[k] = f ? texto(f[k]) : '';
    if (!f) Object.assign(valores, {data: iso(agora), moeda: 'EUR', estado: 'por_faturar'});
    valores.anexos = f ? anexosDe(f.anexos) : [];
    let r = {};
    for (let k of ['cliente', 'cliente_nota', 'data', 'valor', 'moeda', 'viagem_id', 'descricao', 'descricao_dica', 'estado', 'fatura_numero',
      'fatura_data', 'vencimento', 'vencimento_nota', 'pago_em', 'ficheiros', 'nota']) r[k] = t('frete_' + (k === 'viagem_id' ? 'viagem' : k));
    r.opcional = t('_edc_opcional');
    return JSON.stringify(janela(f ? t('frete_editar') : t('empresa_novo_frete'), {
      valores, rotulos: r, hoje: iso(agora), moedas: MOEDAS, viagens: viagensPares(doc), estados: pares(ESTADOS, 'frete_'),
      clientes: lista(doc, 'clientes').map(c => ({nome: texto(c.nome), prazo: prazoDe(c)})),
      anexos: textosAnexos(t('frete_ficheiros_nota')),
    }));
  };

  // TC.guardarFrete(documento, id|null, f, agora): valida e grava; um cliente novo entra na lista de clientes.
  TC.guardarFrete = function (documento, id, f, agora) {
    let doc = ler(documento), fretes = lista(doc, 'fretes'), x = id ? achar(fretes, id) : null;
    f = f || {};
    if (id && !x) return erro('_edc_nao_existe');
    let v = montante(f.valor);
    if (!isFinite(v) || v <= 0) return erro('_edc_erro_valor');
    let row = x || {id: uuid(), criado: agora};
    for (let k of CAMPOS_FRETE) row[k] = texto(f[k]);
    row.valor = texto(f.valor);
    for (let k of ['data', 'fatura_data', 'vencimento', 'pago_em']) row[k] = dataIso(row[k]);
    if (!row.data) row.data = iso(agora);
    if (!ESTADOS.includes(row.estado)) row.estado = 'por_faturar';
    if (!MOEDAS.includes(row.moeda)) row.moeda = 'EUR';
    if (row.estado !== 'por_faturar' && !row.fatura_data) row.fatura_data = iso(agora);
    if (row.estado === 'pago' && !row.pago_em) row.pago_em = iso(agora);
    if (row.estado !== 'pago') row.pago_em = '';
    let c = row.cliente ? clientePorNome(doc, row.cliente) : null;
    if (row.cliente && !c) lista(doc, 'clientes').push({id: uuid(), nome: row.cliente, nif: '', pais: '', prazo_dias: '', nota: ''});
    else if (c) row.cliente = texto(c.nome);
    // Sem vencimento escrito: a data da fatura mais o prazo do cliente.
    if (row.estado === 'faturado' && !row.vencimento && prazoDe(c) >= 0) row.vencimento = iso(somarDias(deIso(row.fatura_data), prazoDe(c)));
    row.anexos = anexosDe(f.anexos);
    if (!x) fretes.push(row);
    return comDados(doc);
  };

  TC.apagarFrete = function (documento, id) {
    let doc = ler(documento), fretes = lista(doc, 'fretes'), x = achar(fretes, id);
    if (!x) return erro('_edc_nao_existe');
    tirar(fretes, x);
    return apagado(doc, t('aviso_apagado_frete', texto(x.cliente) || t('empresa_sem_cliente')), idsAnexos(x));
  };

  // TC.janelaCliente(documento, id|null)
  TC.janelaCliente = function (documento, id) {
    let doc = ler(documento), c = id ? achar(lista(doc, 'clientes'), id) : null;
    if (id && !c) return 'null';
    let usados = c ? fretesDe(doc, c.nome).length : 0;
    let valores = {};
    for (let k of ['nome', 'nif', 'pais', 'prazo_dias', 'nota']) valores[k] = c ? texto(c[k]) : '';
    let r = {nome: t('cliente_nome'), nif: t('cliente_nif'), opcional: t('_edc_opcional'), pais: t('_edc_pais'), escolhe: t('_edc_escolhe'),
      prazo_dias: t('cliente_prazo'), prazo_nota: t('cliente_prazo_nota'), nota: t('frete_nota')};
    return JSON.stringify(janela(c ? t('cliente_editar') : t('empresa_novo_cliente'), {
      valores, rotulos: r, paises: PAISES, podeApagar: !!c && !usados, naoApaga: usados ? t('cliente_nao_apaga', usados) : '',
    }));
  };

  // TC.guardarCliente(documento, id|null, f, agora): o nome não se repete; mudar o nome muda-o nos fretes.
  TC.guardarCliente = function (documento, id, f, agora) {
    let doc = ler(documento), clientes = lista(doc, 'clientes'), c = id ? achar(clientes, id) : null;
    f = f || {};
    if (id && !c) return erro('_edc_nao_existe');
    let nome = texto(f.nome).replace(/\s+/g, ' ');
    if (!nome) return erro('_edc_erro_nome');
    if (clientes.some(o => o !== c && mesma(o.nome, nome))) return erro('cliente_ja_existe', nome);
    let prazo = texto(f.prazo_dias);
    if (prazo && !/^\d{1,3}$/.test(prazo)) return erro('_edc_erro_prazo');
    if (c) for (let fr of fretesDe(doc, c.nome)) fr.cliente = nome;
    let row = c || {id: uuid(), criado: agora};
    Object.assign(row, {nome, nif: texto(f.nif).toUpperCase(), pais: PAISES.includes(texto(f.pais)) ? texto(f.pais) : '',
      prazo_dias: prazo ? String(parseInt(prazo, 10)) : '', nota: texto(f.nota)});
    if (!c) clientes.push(row);
    return comDados(doc);
  };

  // TC.apagarCliente(documento, id): um cliente com fretes não se apaga.
  TC.apagarCliente = function (documento, id) {
    let doc = ler(documento), clientes = lista(doc, 'clientes'), c = achar(clientes, id);
    if (!c) return erro('_edc_nao_existe');
    let n = fretesDe(doc, c.nome).length;
    if (n) return erro('cliente_nao_apaga', n);
    tirar(clientes, c);
    return apagado(doc, t('aviso_apagado_cliente', texto(c.nome)));
  };

  // TC.janelaCusto(documento, id|null)
  TC.janelaCusto = function (documento, id) {
    let doc = ler(documento), c = id ? achar(lista(doc, 'custos'), id) : null;
    if (id && !c) return 'null';
    let valores = {};
    for (let k of CAMPOS_CUSTO) valores[k] = c ? texto(c[k]) : '';
    if (!c) Object.assign(valores, {tipo: 'outro', moeda: 'EUR', periodicidade: 'mensal'});
    let r = {opcional: t('_edc_opcional')};
    for (let k of ['tipo', 'descricao', 'descricao_dica', 'valor', 'periodicidade', 'inicio', 'fim', 'fim_nota']) r[k] = t('custo_' + k);
    r.moeda = t('frete_moeda');
    return JSON.stringify(janela(c ? t('custo_editar') : t('empresa_novo_custo'), {
      valores, rotulos: r, tipos: pares(TIPOS_CUSTO, 'custo_'), moedas: MOEDAS, periodicidades: pares(['mensal', 'anual'], 'periodicidade_'),
    }));
  };

  // TC.guardarCusto(documento, id|null, f)
  TC.guardarCusto = function (documento, id, f) {
    let doc = ler(documento), custos = lista(doc, 'custos'), c = id ? achar(custos, id) : null;
    f = f || {};
    if (id && !c) return erro('_edc_nao_existe');
    let v = montante(f.valor);
    if (!isFinite(v) || v <= 0) return erro('_edc_erro_valor');
    let inicio = dataIso(f.inicio), fim = dataIso(f.fim);
    if (inicio && fim && fim < inicio) return erro('custo_erro_datas');
    let row = c || {id: uuid()};
    Object.assign(row, {tipo: TIPOS_CUSTO.includes(texto(f.tipo)) ? texto(f.tipo) : 'outro', descricao: texto(f.descricao), valor: texto(f.valor),
      moeda: MOEDAS.includes(texto(f.moeda)) ? texto(f.moeda) : 'EUR', periodicidade: texto(f.periodicidade) === 'anual' ? 'anual' : 'mensal', inicio, fim});
    if (!c) custos.push(row);
    return comDados(doc);
  };

  TC.apagarCusto = function (documento, id) {
    let doc = ler(documento), custos = lista(doc, 'custos'), c = achar(custos, id);
    if (!c) return erro('_edc_nao_existe');
    tirar(custos, c);
    return apagado(doc, t('aviso_apagado_custo', texto(c.descricao) || t('custo_' + c.tipo)));
  };

  // ── Documentos ──

  // Os tipos de documento; os próprios do condutor são "outro_<id>".
  const TIPOS_DOC = ['carta', 'cartao_condutor', 'cam', 'exame_medico', 'adr', 'identificacao', 'passaporte', 'cartao_saude', 'seguro'];
  const SEMPRE = ['carta', 'cartao_condutor', 'cam'];   // aparecem sempre no cartão das validades
  const TIPOS_ARQUIVO = ['contrato', 'recibo_vencimento', 'outro'];
  const REVALIDAR = 183;   // dias antes do fim em que a revalidação já se pode pedir (6 meses)

  function documentos(doc) { return lista(doc, 'documentos'); }
  function docDe(doc, tipo) { return documentos(doc).find(d => d && d.tipo === tipo) || null; }
  function proprio(tipo) { return /^outro/.test(tipo || ''); }
  function nomeDoc(d) { return proprio(d.tipo) ? texto(d.nome) || t('documento_outro') : t('doc_' + d.tipo); }
  // nivelValidade(validade, agora): o estado pelo tempo que falta: caducado, urgente (≤ 30 dias),
  // a_chegar (≤ 90 dias), ok ou sem_data.
  function nivelValidade(validade, agora) {
    if (!dataIso(validade)) return 'sem_data';
    let n = diasAte(validade, agora);
    return n < 0 ? 'caducado' : n <= 30 ? 'urgente' : n <= 90 ? 'a_chegar' : 'ok';
  }
  function textoValidade(d, agora) {
    let nv = nivelValidade(d.validade, agora), n = nv === 'sem_data' ? 0 : diasAte(d.validade, agora);
    if (nv === 'sem_data') return t('validades_sem_data');
    if (nv === 'caducado') return t('validades_caducou', dias(-n));
    if (n === 0) return t('_validades_acaba_hoje');
    if ((d.tipo === 'carta' || d.tipo === 'cam') && n <= REVALIDAR) return t('validades_pode_revalidar', dias(n));
    return nv === 'ok' ? t('validades_ok', dias(n)) : t('_validades_faltam_dias', dias(n));
  }

  // TC.documentos(documento, agora): o cartão das validades e o arquivo.
  TC.documentos = function (documento, agora) {
    let doc = ler(documento), ds = documentos(doc).filter(d => d && d.tipo);
    let itens = ds.slice();
    for (let tp of SEMPRE) if (!docDe(doc, tp)) itens.push({tipo: tp, validade: ''});
    itens.sort((a, b) => {
      let x = dataIso(a.validade) || '9999', y = dataIso(b.validade) || '9999';
      return x !== y ? (x < y ? -1 : 1) : (TIPOS_DOC.indexOf(a.tipo) >>> 0) - (TIPOS_DOC.indexOf(b.tipo) >>> 0);
    });
    let atencao = itens.filter(d => ['caducado', 'urgente'].includes(nivelValidade(d.validade, agora))).length;
    let arq = lista(doc, 'arquivo').slice().sort((a, b) => (texto(b.data) || '') < (texto(a.data) || '') ? -1 : 1);
    return JSON.stringify({
      desfazer: t('aviso_desfazer'),
      validades: {titulo: t('validades_titulo'), nota: atencao ? plural(atencao, '_validades_atencao_1', '_validades_atencao_n') : '',
        juntar: t('documento_juntar'),
        itens: itens.map(d => ({tipo: d.tipo, nome: nomeDoc(d), texto: textoValidade(d, agora), estado: nivelValidade(d.validade, agora),
          data: dataDe(d.validade), fotos: anexosDe(d.anexos).length}))},
      arquivo: {titulo: t('arquivo_titulo'), nota: arq.length ? '' : t('arquivo_nota'), juntar: t('arquivo_juntar'),
        itens: arq.map(a => ({id: a.id, titulo: texto(a.titulo) || t('pessoal_' + a.tipo),
          detalhe: [t('pessoal_' + (TIPOS_ARQUIVO.includes(a.tipo) ? a.tipo : 'outro')), dataDe(a.data)].filter(x => x).join(' · '),
          anexos: anexosDe(a.anexos)}))},
    });
  };

  // TC.janelaDocumento(documento, tipo|null, agora): null = juntar um documento novo.
  TC.janelaDocumento = function (documento, tipo, agora) {
    let doc = ler(documento), novo = tipo == null, d = novo ? null : docDe(doc, tipo);
    let livres = TIPOS_DOC.filter(tp => !docDe(doc, tp));
    let tp = novo ? (livres[0] || 'outro') : tipo;
    let carta = docDe(doc, 'carta');
    let camNaCarta = tp === 'cam' && carta && dataIso(carta.codigo95);
    // lê ao abrir só se a leitura pode pôr uma data que falta: as fotos de um documento sem validade, ou as da
    // carta para um CAM sem validade quando a carta não tem a data do código 95
    let daCarta = tp === 'cam' && carta && !camNaCarta ? anexosDe(carta.anexos) : [], anexos = anexosDe(d && d.anexos);
    let r = {qual: t('documento_qual'), nome: t('documento_nome'), nomeDica: t('documento_nome_dica'), fotos: t('documento_fotos'),
      validade: t('documento_validade'), validadeNota: tp === 'cam' ? t('_documento_validade_cam') : '', codigo95: t('documento_codigo95'),
      codigo95Nota: t('documento_codigo95_nota'), nascimento: t('revalidacao_nascimento'), carta_desde: t('revalidacao_carta_desde'),
      cartaDesdeNota: t('revalidacao_carta_desde_nota'), usar: t('revalidacao_usar')};
    let naCarta = tp === 'carta' && !novo;
    return JSON.stringify({
      novo, tipo: tp, nome: d ? texto(d.nome) : '', validade: d ? dataIso(d.validade) : '',
      codigo95: naCarta ? dataIso(d && d.codigo95) : null,
      nascimento: naCarta ? dataIso(d && d.nascimento) : null,
      carta_desde: naCarta ? dataIso(d && d.carta_desde) : null,
      lida: true, textos: textosAnexos(t('documento_fotos_nota')), anexos,
      daCarta, lerAoAbrir: !(d && dataIso(d.validade)) && anexos.length + daCarta.length > 0,
      revalidacao: !novo && (tp === 'carta' || tp === 'cam'),
      titulo: novo ? t('documento_juntar') : nomeDoc(d || {tipo: tp}), cancelar: t('janela_cancelar'), botao: t('janela_guardar'),
      tipos: pares(livres, 'doc_').concat([['outro', t('documento_outro')]]),
      proprio: novo || proprio(tp),
      notaDaCarta: camNaCarta ? t('documento_cam_da_carta', dataDe(carta.codigo95)) : '',
      apagar: d ? t('_edc_apagar') : '', apagarConfirmar: t('_edc_apagar_confirmar'), rotulos: r,
    });
  };

  // TC.revalidacao(documento, tipo, {validade, nascimento, carta_desde}, agora): as linhas de ajuda da
  // revalidação da carta (grupo 2: C, CE, D, DE) e do CAM: [{texto, usar: "aaaa-mm-dd"|null}].
  TC.revalidacao = function (documento, tipo, v, agora) {
    let doc = ler(documento), out = [];
    v = v || {};
    let validade = dataIso(v.validade), nasc = dataIso(v.nascimento), desde = dataIso(v.carta_desde);
    let pedir = () => {
      if (!validade) return;
      let n = diasAte(validade, agora), de = iso(somarMeses(deIso(validade), -6));
      out.push({texto: n < 0 ? t(tipo === 'cam' ? 'revalidacao_cam_caducado' : 'revalidacao_caducada')
        : n <= REVALIDAR ? t('revalidacao_pode_ja', dataDe(validade)) : t('revalidacao_pedir', dataDe(de)), usar: null});
    };
    if (tipo === 'cam') {
      pedir();
      out.push({texto: t('revalidacao_cam_formacao'), usar: null});
      let carta = docDe(doc, 'carta'), c95 = carta && dataIso(carta.codigo95);
      if (c95 && c95 !== validade) out.push({texto: t('revalidacao_difere', dataDe(c95)), usar: c95});
      else if (!c95) out.push({texto: t('revalidacao_cam_geral'), usar: null});
      return JSON.stringify(out);
    }
    if (tipo !== 'carta') return JSON.stringify(out);
    pedir();
    if (nasc) {
      // Grupo 2: revalida de 5 em 5 anos até aos 65, depois de 2 em 2; a avaliação psicológica
      // conta a partir dos 50 anos na revalidação.
      let base = validade || iso(agora);
      let idade = Math.floor((deIso(base) - deIso(nasc)) / (365.2425 * DIA));
      out.push({texto: t(idade >= 50 ? 'revalidacao_levar_psicologica' : 'revalidacao_levar'), usar: null});
      if (validade) {
        let aos65 = somarAnos(nasc, 65), seguinte = idade >= 65 ? somarAnos(validade, 2) : somarAnos(validade, 5);
        if (idade < 65 && seguinte > aos65) seguinte = aos65;
        out.push({texto: t('revalidacao_seguinte', dataDe(seguinte)), usar: null});
      } else {
        out.push({texto: t('revalidacao_regime_idade'), usar: null});
      }
    } else out.push({texto: t('revalidacao_falta'), usar: null});
    if (desde && deIso(desde) < new Date(2013, 0, 2).getTime()) out.push({texto: t('revalidacao_regime_habilitacao'), usar: null});
    out.push({texto: t('revalidacao_fonte'), usar: null});
    return JSON.stringify(out);
  };

  // TC.guardarDocumento(documento, tipo|null, f, agora): tipo null = novo (o tipo vem em f.tipo).
  TC.guardarDocumento = function (documento, tipo, f, agora) {
    let doc = ler(documento), ds = documentos(doc);
    f = f || {};
    let tp = tipo != null ? tipo : texto(f.tipo) || 'outro';
    if (!TIPOS_DOC.includes(tp) && !proprio(tp)) return erro('_edc_nao_existe');
    let nome = texto(f.nome).slice(0, 60);
    let anexos = anexosDe(f.anexos), validade = dataIso(f.validade);
    if (proprio(tp) && !nome) return erro('documento_sem_nome');
    if (!validade && !anexos.length) return erro('documento_sem_nada');
    let d = tipo != null || !proprio(tp) ? docDe(doc, tp) : null;
    if (!d) {
      d = {id: uuid(), tipo: tp === 'outro' ? 'outro_' + uuid().slice(0, 8) : tp, criado: agora};
      ds.push(d);
    }
    d.nome = proprio(d.tipo) ? nome : t('doc_' + d.tipo);
    d.validade = validade;
    if (d.tipo === 'carta') for (let k of ['codigo95', 'nascimento', 'carta_desde']) d[k] = dataIso(f[k]);
    d.anexos = anexos;
    return comDados(doc);
  };

  TC.apagarDocumento = function (documento, tipo) {
    let doc = ler(documento), ds = documentos(doc), d = docDe(doc, tipo);
    if (!d) return erro('_edc_nao_existe');
    tirar(ds, d);
    return apagado(doc, t('aviso_apagado_documento', nomeDoc(d)), idsAnexos(d));
  };

  // TC.janelaArquivo(documento, id|null, agora)
  TC.janelaArquivo = function (documento, id, agora) {
    let doc = ler(documento), a = id ? achar(lista(doc, 'arquivo'), id) : null;
    if (id && !a) return 'null';
    return JSON.stringify(janela(a ? t('arquivo_editar') : t('arquivo_juntar'), {
      novo: !a, apagar: a ? t('_edc_apagar') : '',
      valores: {tipo: a ? a.tipo : 'outro', titulo: a ? texto(a.titulo) : '', data: a ? dataIso(a.data) : '', anexos: a ? anexosDe(a.anexos) : []},
      tipos: pares(TIPOS_ARQUIVO, 'pessoal_'), textos: textosAnexos(t('ler_nota_ficheiros')),
      rotulos: {ficheiros: t('arquivo_ficheiros'), tipo: t('arquivo_tipo'), titulo: t('arquivo_titulo_campo'), tituloDica: t('arquivo_titulo_dica'), data: t('arquivo_data')},
    }));
  };

  // TC.guardarArquivo(documento, id|null, f): um papel do arquivo tem de ter ficheiros.
  TC.guardarArquivo = function (documento, id, f) {
    let doc = ler(documento), arq = lista(doc, 'arquivo'), a = id ? achar(arq, id) : null;
    f = f || {};
    if (id && !a) return erro('_edc_nao_existe');
    let anexos = anexosDe(f.anexos);
    if (!anexos.length) return erro('arquivo_sem_ficheiros');
    let row = a || {id: uuid()};
    Object.assign(row, {tipo: TIPOS_ARQUIVO.includes(texto(f.tipo)) ? texto(f.tipo) : 'outro', titulo: texto(f.titulo).slice(0, 80),
      data: dataIso(f.data), anexos});
    if (!a) arq.push(row);
    return comDados(doc);
  };

  TC.apagarArquivo = function (documento, id) {
    let doc = ler(documento), arq = lista(doc, 'arquivo'), a = achar(arq, id);
    if (!a) return erro('_edc_nao_existe');
    tirar(arq, a);
    return apagado(doc, t('aviso_apagado_documento', texto(a.titulo) || t('pessoal_' + a.tipo)), idsAnexos(a));
  };

  // ── Compras ──

  const SECCOES = ['frescos', 'padaria', 'frio', 'mercearia', 'bebidas', 'higiene', 'cabine', 'outro'];
  // O catálogo de artigos habituais: código → secção (nome em artigo_*, embalagens em compras_embalagens_*).
  const CATALOGO = {agua: 'bebidas', leite: 'bebidas', sumos: 'bebidas', cafe: 'mercearia', pao: 'padaria', pao_forma: 'padaria',
    fruta: 'frescos', tomate: 'frescos', salada: 'frescos', ovos: 'frescos', fiambre: 'frio', queijo: 'frio', iogurtes: 'frio',
    manteiga: 'frio', chourico: 'frio', salsichas: 'frio', atum: 'mercearia', massa: 'mercearia', arroz: 'mercearia', feijao: 'mercearia',
    sopa: 'mercearia', bolachas: 'mercearia', cereais: 'mercearia', frutos_secos: 'mercearia', acucar: 'mercearia', azeite: 'mercearia',
    papel_higienico: 'higiene', gel_banho: 'higiene', pasta_dentes: 'higiene', toalhitas: 'higiene', papel_cozinha: 'cabine',
    sacos_lixo: 'cabine', detergente_loica: 'cabine', pratos_copos: 'cabine', gas_fogareiro: 'cabine'};
  const EMBALAGENS = ['agua', 'arroz', 'atum', 'cafe', 'fruta', 'gas_fogareiro', 'iogurtes', 'leite', 'massa', 'ovos', 'papel_higienico', 'sumos'];

  function compras(doc) {
    if (!doc.compras || typeof doc.compras !== 'object' || Array.isArray(doc.compras)) doc.compras = {};
    for (let k of ['lista', 'camiao', 'idas', 'habituais', 'feitos']) lista(doc.compras, k);
    return doc.compras;
  }
  function doCatalogo(nome) { let n = norm(nome); return Object.keys(CATALOGO).find(k => norm(t('artigo_' + k)) === n) || null; }
  // A secção de um artigo: a do catálogo, a que já teve, ou pelas palavras de cada secção.
  function seccaoDe(C, nome) {
    let k = doCatalogo(nome);
    if (k) return CATALOGO[k];
    let antes = C.feitos.concat(C.habituais, C.lista, C.camiao).find(a => mesma(a.nome, nome) && SECCOES.includes(a.seccao));
    if (antes) return antes.seccao;
    let n = ' ' + norm(nome) + ' ';
    for (let s of SECCOES) {
      if (s === 'outro') continue;
      if (t('compras_palavras_' + s).split('|').some(p => p && n.indexOf(' ' + norm(p)) >= 0)) return s;
    }
    return 'outro';
  }
  function maiuscula(s) { s = texto(s).replace(/\s+/g, ' '); return s.charAt(0).toUpperCase() + s.slice(1); }
  // sugestoesQtd(C, nome): as quantidades já compradas desse artigo (as mais vezes compradas primeiro,
  // no empate a mais recente), a do habitual, e as embalagens do catálogo.
  function sugestoesQtd(C, nome) {
    let conta = {}, ult = {};
    for (let a of C.feitos) {
      let q = texto(a.qtd);
      if (!q || !mesma(a.nome, nome)) continue;
      conta[q] = (conta[q] || 0) + 1;
      ult[q] = Math.max(ult[q] || 0, typeof a.quando === 'number' ? a.quando : 0);
    }
    let out = Object.keys(conta).sort((a, b) => conta[b] - conta[a] || ult[b] - ult[a]);
    let mais = C.habituais.filter(h => mesma(h.nome, nome)).map(h => texto(h.qtd));
    let k = doCatalogo(nome);
    if (k && EMBALAGENS.includes(k)) mais = mais.concat(t('compras_embalagens_' + k).split('|'));
    for (let e of mais) if (e && !out.includes(e)) out.push(e);
    return out.slice(0, 6);
  }
  function artigoVista(a) {
    return {id: a.id, nome: texto(a.nome), qtd: texto(a.qtd), noCarrinho: a.noCarrinho === true, editar: t('compras_editar', texto(a.nome))};
  }
  function grupos(artigos) {
    return SECCOES.map(s => ({titulo: t('seccao_' + s), artigos: artigos.filter(a => (SECCOES.includes(a.seccao) ? a.seccao : 'outro') === s)
      .sort((a, b) => norm(a.nome) < norm(b.nome) ? -1 : 1)})).filter(g => g.artigos.length);
  }
  function nivelCamiao(a, agora) {
    if (!dataIso(a.validade)) return '';
    let n = diasAte(a.validade, agora);
    return n < 0 ? 'passou' : n <= 3 ? 'acabar' : '';
  }
  function validadeArtigo(a, agora) {
    if (!dataIso(a.validade)) return '';
    let n = diasAte(a.validade, agora);
    return n < 0 ? t('compras_validade_passou', dataCurta(deIso(a.validade))) : n === 0 ? t('compras_validade_hoje')
      : n === 1 ? t('compras_validade_amanha') : t('compras_validade_ate', dataCurta(deIso(a.validade)));
  }

  // TC.compras(documento, agora): a lista, o camião e o gasto do mês.
  TC.compras = function (documento, agora) {
    let doc = ler(documento), C = compras(doc);
    let fora = C.lista.filter(a => a.noCarrinho !== true), dentro = C.lista.filter(a => a.noCarrinho === true);
    let listaV = {titulo: t('compras_lista'), nota: C.lista.length ? plural(C.lista.length, 'compras_artigos_1', 'compras_artigos_n') : '',
      enviar: C.lista.length ? t('compras_enviar') : '', juntar: t('compras_juntar_lista'), qtd: t('compras_qtd'),
      vazia: C.lista.length ? '' : t('compras_lista_vazia'), grupos: grupos(fora).map(g => ({titulo: g.titulo, artigos: g.artigos.map(artigoVista)})),
      terminar: dentro.length ? t('compras_terminar') : '', habitual: t('compras_habitual')};
    if (dentro.length) listaV.carrinho = {titulo: t('compras_no_carrinho'), nota: t('compras_no_carrinho_nota'), artigos: dentro.map(artigoVista)};

    let cam = C.camiao.slice().sort((a, b) => (dataIso(a.validade) || '9') < (dataIso(b.validade) || '9') ? -1
      : (dataIso(a.validade) || '9') > (dataIso(b.validade) || '9') ? 1 : norm(a.nome) < norm(b.nome) ? -1 : 1);
    let aVencer = cam.filter(a => nivelCamiao(a, agora)).length;
    let camiaoV = {titulo: t('compras_camiao'), nota: cam.length ? plural(cam.length, 'compras_artigos_1', 'compras_artigos_n') : '',
      aVencer: aVencer ? plural(aVencer, 'compras_a_vencer_1', 'compras_a_vencer_n') : '', juntar: t('compras_juntar_camiao'), qtd: t('compras_qtd'),
      vazio: t('compras_camiao_vazio'),
      artigos: cam.map(a => ({id: a.id, nome: texto(a.nome), detalhe: [texto(a.qtd), validadeArtigo(a, agora)].filter(x => x).join(' · '),
        nivel: nivelCamiao(a, agora), acabou: t('compras_acabou'), acabouRotulo: t('compras_acabou_rotulo', texto(a.nome))}))};

    // O gasto do mês, ida a ida.
    let d = new Date(agora), ini = new Date(d.getFullYear(), d.getMonth(), 1).getTime(), fim = new Date(d.getFullYear(), d.getMonth() + 1, 1).getTime();
    let idas = C.idas.filter(i => typeof i.data === 'number' && i.data >= ini && i.data < fim).sort((a, b) => b.data - a.data);
    let total = {}, casa = {};
    for (let i of idas) { somar(total, i.moeda, montante(i.valor)); let c = montante(i.casa); if (isFinite(c)) somar(casa, i.moeda, c); }
    let gastoV = {titulo: t('compras_gasto'), nota: nomeMes(ini), vazio: t('compras_gasto_vazio'), registar: t('compras_registar'),
      rodape: t('compras_gasto_nota'),
      idas: idas.map(i => {
        let c = montante(i.casa), n = Array.isArray(i.itens) ? i.itens.length : 0;
        return {id: i.id, titulo: texto(i.loja) || t('compras_ida_sem_loja'),
          detalhe: [quando(i.data, agora), n ? plural(n, 'compras_artigos_1', 'compras_artigos_n') : '',
            isFinite(c) && c > 0 ? t('compras_casa_curto', dinheiro(c, i.moeda)) : ''].filter(x => x).join(' · '),
          valor: isFinite(montante(i.valor)) ? dinheiro(montante(i.valor), i.moeda) : ''};
      })};
    if (idas.length) {
      gastoV.total = {rotulo: t('compras_total'), detalhe: plural(idas.length, 'compras_idas_1', 'compras_idas_n'), valor: somas(total)};
      if (Object.keys(casa).length) {
        gastoV.casa = {rotulo: t('compras_para_casa'), detalhe: t('compras_total_camiao', somas(menos(total, casa))), valor: somas(casa)};
      }
    }
    return JSON.stringify({desfazer: t('aviso_desfazer'), lista: listaV, camiao: camiaoV, gasto: gastoV});
  };

  // TC.juntar(documento, onde: "lista"|"camiao", nome, qtd, agora)
  TC.juntar = function (documento, onde, nome, qtd, agora) {
    let doc = ler(documento), C = compras(doc), arr = onde === 'camiao' ? C.camiao : C.lista;
    nome = maiuscula(nome);
    qtd = texto(qtd);
    if (!nome) return erro('compras_erro_nome');
    let x = arr.find(a => mesma(a.nome, nome));
    if (x) {
      if (qtd && qtd !== texto(x.qtd)) { x.qtd = qtd; return comDados(doc, {aviso: t('compras_qtd_mudou', x.nome, qtd)}); }
      return comDados(doc, {aviso: t(onde === 'camiao' ? 'compras_ja_esta' : 'compras_ja_na_lista', x.nome)});
    }
    let novo = {id: uuid(), nome, qtd, seccao: seccaoDe(C, nome), criado: agora};
    if (onde === 'camiao') novo.validade = ''; else novo.noCarrinho = false;
    arr.push(novo);
    let noCamiao = onde !== 'camiao' && C.camiao.find(a => mesma(a.nome, nome));
    return comDados(doc, noCamiao ? {aviso: t('compras_ja_no_camiao', noCamiao.nome, texto(noCamiao.qtd) || '—')} : {});
  };

  // TC.sugestoes(documento, nome): as quantidades a sugerir para o nome escrito.
  TC.sugestoes = function (documento, nome) {
    let doc = ler(documento);
    return JSON.stringify(texto(nome) ? sugestoesQtd(compras(doc), nome) : []);
  };

  // TC.carrinho(documento, id): põe ou tira do carrinho.
  TC.carrinho = function (documento, id) {
    let doc = ler(documento), a = achar(compras(doc).lista, id);
    if (!a) return 'null';
    a.noCarrinho = a.noCarrinho !== true;
    return comDados(doc);
  };

  // TC.acabou(documento, id, agora): um artigo do camião acabou: sai do camião e vai para a lista.
  TC.acabou = function (documento, id, agora) {
    let doc = ler(documento), C = compras(doc), a = achar(C.camiao, id);
    if (!a) return 'null';
    tirar(C.camiao, a);
    if (!C.lista.some(x => mesma(x.nome, a.nome))) C.lista.push({id: uuid(), nome: a.nome, qtd: texto(a.qtd), seccao: a.seccao || seccaoDe(C, a.nome), noCarrinho: false, criado: agora});
    return comDados(doc, {aviso: t('compras_acabou_aviso', a.nome)});
  };

  // TC.janelaArtigo(documento, onde, id)
  TC.janelaArtigo = function (documento, onde, id) {
    let doc = ler(documento), C = compras(doc), camiao = onde === 'camiao', a = achar(camiao ? C.camiao : C.lista, id);
    if (!a) return 'null';
    return JSON.stringify(janela(t('compras_artigo'), {
      valores: {nome: texto(a.nome), quantidade: texto(a.qtd), seccao: SECCOES.includes(a.seccao) ? a.seccao : 'outro',
        validade: dataIso(a.validade), habitual: C.habituais.some(h => mesma(h.nome, a.nome))},
      sugestoes: sugestoesQtd(C, a.nome), seccoes: pares(SECCOES, 'seccao_'), camiao,
      apagar: t(camiao ? 'compras_tirar_curto' : 'compras_tirar'),
      rotulos: {nome: t('compras_nome'), quantidade: t('compras_quantidade'), quantidadeDica: t('compras_quantidade_dica'), seccao: t('compras_seccao'),
        validade: t('compras_validade'), validadeNota: t('compras_validade_nota'), habitual: t('compras_levo_sempre')},
    }));
  };

  // TC.guardarArtigo(documento, onde, id, f): muda o artigo e a lista dos habituais.
  TC.guardarArtigo = function (documento, onde, id, f) {
    let doc = ler(documento), C = compras(doc), camiao = onde === 'camiao', arr = camiao ? C.camiao : C.lista, a = achar(arr, id);
    f = f || {};
    if (!a) return erro('_edc_nao_existe');
    let nome = maiuscula(f.nome);
    if (!nome) return erro('compras_erro_nome');
    let h = C.habituais.find(x => mesma(x.nome, a.nome) || mesma(x.nome, nome));
    Object.assign(a, {nome, qtd: texto(f.quantidade), seccao: SECCOES.includes(texto(f.seccao)) ? texto(f.seccao) : seccaoDe(C, nome)});
    if (camiao) a.validade = dataIso(f.validade);
    if (f.habitual === true) {
      if (!h) C.habituais.push(h = {id: uuid()});
      Object.assign(h, {nome, qtd: a.qtd, seccao: a.seccao});
    } else if (h) tirar(C.habituais, h);
    return comDados(doc);
  };

  TC.apagarArtigo = function (documento, onde, id) {
    let doc = ler(documento), C = compras(doc), arr = onde === 'camiao' ? C.camiao : C.lista, a = achar(arr, id);
    if (!a) return erro('_edc_nao_existe');
    tirar(arr, a);
    return comDados(doc, {aviso: t('aviso_apagado_artigo', a.nome)});
  };

  function janelaIda(C, i, agora, extra) {
    let r = {};
    for (let k of ['talao', 'linhas', 'linhas_nota', 'valor', 'moeda', 'casa', 'casa_nota', 'loja', 'loja_dica', 'data']) r[k.replace(/_(\w)/, (m, c) => c.toUpperCase())] = t('compras_' + k);
    r.valorNota = t('_compras_valor_nota');
    r.lojaNota = t('_edc_opcional');
    let ultima = C.idas.slice().sort((a, b) => b.data - a.data)[0];
    return JSON.stringify(janela(t('compras_registar'), Object.assign({
      novo: !i, moedas: MOEDAS, anexos: textosAnexos(t('ler_nota_compra')),
      lista: C.lista.map(a => texto(a.nome)),
      valores: {valor: i ? texto(i.valor) : '', casa: i ? texto(i.casa) : '', moeda: i ? i.moeda || 'EUR' : ultima && ultima.moeda || 'EUR',
        loja: i ? texto(i.loja) : '', data: i && typeof i.data === 'number' ? i.data : agora,
        linhas: i && Array.isArray(i.linhas) ? i.linhas : [], anexos: i ? anexosDe(i.anexos) : []},
      rotulos: r,
    }, extra || {})));
  }

  TC.janelaIda = function (documento, id, agora) {
    let doc = ler(documento), C = compras(doc), i = id ? achar(C.idas, id) : null;
    if (id && !i) return 'null';
    return janelaIda(C, i, agora, {titulo: i ? texto(i.loja) || t('compras_ida_sem_loja') : t('compras_registar')});
  };

  TC.janelaTerminar = function (documento, agora) {
    let doc = ler(documento), C = compras(doc), dentro = C.lista.filter(a => a.noCarrinho === true);
    if (!dentro.length) return 'null';
    return janelaIda(C, null, agora, {titulo: t('compras_terminar'), botao: t('compras_terminar_botao'),
      nota: t('compras_terminar_nota', plural(dentro.length, 'compras_artigos_1', 'compras_artigos_n')), guardarCamiao: t('compras_guardar_camiao'),
      lista: dentro.map(a => texto(a.nome))});
  };

  // A ida validada a partir do formulário (ou uma resposta {erro}).
  function idaDe(f, agora) {
    f = f || {};
    let v = montante(f.valor), c = texto(f.casa) ? montante(f.casa) : 0;
    if (!isFinite(v) || v <= 0) return {erro: erro('compras_erro_valor')};
    if (!isFinite(c) || c < 0 || c > v + 0.005) return {erro: erro('compras_erro_casa')};
    let linhas = (Array.isArray(f.linhas) ? f.linhas : []).filter(l => l && texto(l.nome))
      .map(l => ({nome: texto(l.nome), valor: isFinite(montante(l.valor)) ? montante(l.valor) : 0, casa: l.casa === true}));
    return {ida: {valor: texto(f.valor), casa: texto(f.casa), moeda: MOEDAS.includes(texto(f.moeda)) ? texto(f.moeda) : 'EUR', loja: texto(f.loja),
      data: typeof f.data === 'number' && isFinite(f.data) ? f.data : agora, linhas, anexos: anexosDe(f.anexos)}};
  }

  TC.guardarIda = function (documento, id, f) {
    let doc = ler(documento), C = compras(doc), i = id ? achar(C.idas, id) : null;
    if (id && !i) return erro('_edc_nao_existe');
    let r = idaDe(f, Date.now());
    if (r.erro) return r.erro;
    if (i) Object.assign(i, r.ida);
    else C.idas.push(Object.assign({id: uuid(), itens: []}, r.ida));
    return comDados(doc);
  };

  // TC.terminar(documento, f, agora): o que está no carrinho foi comprado: fica a ida (o talão), os
  // artigos saem da lista e, com f.camiao, entram no stock do camião.
  TC.terminar = function (documento, f, agora) {
    let doc = ler(documento), C = compras(doc), dentro = C.lista.filter(a => a.noCarrinho === true);
    if (!dentro.length) return erro('compras_nada_no_carrinho');
    let r = idaDe(f, agora);
    if (r.erro) return r.erro;
    C.idas.push(Object.assign({id: uuid(), itens: dentro.map(a => ({nome: a.nome, qtd: texto(a.qtd)}))}, r.ida));
    for (let a of dentro) {
      tirar(C.lista, a);
      C.feitos.push({nome: a.nome, qtd: texto(a.qtd), seccao: a.seccao, quando: r.ida.data});
      if (f && f.camiao === true) {
        let x = C.camiao.find(c => mesma(c.nome, a.nome));
        if (x) x.qtd = texto(a.qtd) || x.qtd;
        else C.camiao.push({id: uuid(), nome: a.nome, qtd: texto(a.qtd), seccao: a.seccao, validade: '', criado: agora});
      }
    }
    if (C.feitos.length > 300) C.feitos.splice(0, C.feitos.length - 300);
    return comDados(doc, {aviso: t('compras_terminado', dinheiro(montante(r.ida.valor), r.ida.moeda))});
  };

  TC.apagarIda = function (documento, id) {
    let doc = ler(documento), C = compras(doc), i = achar(C.idas, id);
    if (!i) return erro('_edc_nao_existe');
    tirar(C.idas, i);
    return apagado(doc, t('aviso_apagada_compra', texto(i.loja) || t('compras_ida_sem_loja')), idsAnexos(i));
  };

  // TC.casaDasLinhas(linhas, total): a parte de casa pelas linhas marcadas. Se as linhas não somam o
  // total (descontos, arredondamentos), a parte de casa segue a proporção das linhas no total.
  TC.casaDasLinhas = function (linhas, total) {
    let ls = (Array.isArray(linhas) ? linhas : []).map(l => ({v: montante(l && l.valor), casa: !!(l && l.casa === true)})).filter(l => isFinite(l.v));
    let todas = ls.reduce((s, l) => s + l.v, 0), casa = ls.filter(l => l.casa).reduce((s, l) => s + l.v, 0);
    if (!ls.some(l => l.casa)) return JSON.stringify('');
    let tot = montante(total);
    if (isFinite(tot) && tot > 0 && todas > 0 && Math.abs(todas - tot) >= 0.005) casa = tot * casa / todas;
    return JSON.stringify(campoValor(Math.round(casa * 100) / 100));
  };

  // O habitual: os artigos "levo sempre" do condutor, ou o catálogo enquanto não há nenhum.
  // k: a posição em habituais; no catálogo, 1000 + a posição no catálogo.
  function linhasHabitual(C) {
    let meus = C.habituais.length > 0;
    let fonte = meus ? C.habituais.map((h, i) => ({k: i, nome: texto(h.nome), qtd: texto(h.qtd), seccao: h.seccao}))
      : Object.keys(CATALOGO).map((c, i) => ({k: 1000 + i, nome: t('artigo_' + c), qtd: '', seccao: CATALOGO[c]}));
    for (let l of fonte) {
      let naLista = C.lista.find(a => mesma(a.nome, l.nome)), noCamiao = C.camiao.find(a => mesma(a.nome, l.nome));
      l.bloqueado = !!naLista;
      l.estado = naLista ? t('compras_ja_na_lista_curto') : noCamiao ? t('compras_no_camiao_curto', texto(noCamiao.qtd) || '✓') : '';
      l.marcado = !!naLista || (meus && !noCamiao);
    }
    return {meus, fonte};
  }

  TC.janelaHabitual = function (documento) {
    let doc = ler(documento), C = compras(doc), h = linhasHabitual(C);
    return JSON.stringify({titulo: t('compras_habitual'), cancelar: t('janela_cancelar'), botao: t('compras_juntar_escolhidos'),
      nota: t('compras_habitual_nota'), tirar: h.meus ? t('compras_tirar_curto') : '',
      seccoes: SECCOES.map(s => ({titulo: t('seccao_' + s), linhas: h.fonte.filter(l => (SECCOES.includes(l.seccao) ? l.seccao : 'outro') === s)
        .map(l => ({k: l.k, nome: l.nome, qtd: l.qtd, estado: l.estado, marcado: l.marcado, bloqueado: l.bloqueado}))})).filter(s => s.linhas.length)});
  };

  // TC.habitualJuntar(documento, ks, agora): junta à lista as linhas escolhidas do habitual.
  TC.habitualJuntar = function (documento, ks, agora) {
    let doc = ler(documento), C = compras(doc), h = linhasHabitual(C), n = 0;
    for (let k of (Array.isArray(ks) ? ks : [])) {
      let l = h.fonte.find(x => x.k === k);
      if (!l || C.lista.some(a => mesma(a.nome, l.nome))) continue;
      C.lista.push({id: uuid(), nome: l.nome, qtd: l.qtd, seccao: l.seccao || seccaoDe(C, l.nome), noCarrinho: false, criado: agora});
      n++;
    }
    return comDados(doc, {aviso: n ? plural(n, 'compras_juntados_1', 'compras_juntados') : t('compras_nada_juntado')});
  };

  TC.habitualTirar = function (documento, k) {
    let doc = ler(documento), C = compras(doc);
    if (k >= 0 && k < C.habituais.length) C.habituais.splice(k, 1);
    return comDados(doc);
  };

  // TC.textoLista(documento, agora): a lista em texto, por secções, para mandar a alguém.
  TC.textoLista = function (documento, agora) {
    let doc = ler(documento), C = compras(doc);
    let partes = grupos(C.lista.filter(a => a.noCarrinho !== true)).map(g => g.titulo + ':\n' + g.artigos.map(a => '• ' + texto(a.nome) + (texto(a.qtd) ? ' — ' + texto(a.qtd) : '')).join('\n'));
    let dentro = C.lista.filter(a => a.noCarrinho === true);
    if (dentro.length) partes.push(t('compras_no_carrinho') + ':\n' + dentro.map(a => '✓ ' + texto(a.nome)).join('\n'));
    return JSON.stringify({titulo: t('compras_lista_de', data(agora)), texto: partes.join('\n\n') || t('compras_lista_vazia')});
  };

  // ── Textos ──
  let seFaltar = o => { for (let k of Object.keys(o)) if (TEXTOS.pt[k] == null) TEXTOS.pt[k] = o[k]; };
  Object.assign(TEXTOS.pt, {
    _mes_ano: '{0} de {1}', _meses_longos: 'janeiro|fevereiro|março|abril|maio|junho|julho|agosto|setembro|outubro|novembro|dezembro',
    _edc_apagar: 'Apagar', _edc_apagar_confirmar: 'Toque de novo para apagar', _edc_opcional: 'Opcional',
    _edc_pais: 'País', _edc_escolhe: 'Escolha…', _edc_nao_existe: 'Já não existe: foi apagado entretanto.',
    _edc_erro_valor: 'Indique um valor maior que zero.', _edc_erro_nome: 'Escreva o nome.', _edc_erro_prazo: 'O prazo é um número de dias (0 a 999).',
    // Empresa
    empresa_resultado: 'Resultado do mês', empresa_mes_anterior: 'Anterior', empresa_mes_seguinte: 'Seguinte', empresa_mes_atual: 'Mês atual',
    empresa_fretes: 'Fretes', empresa_fretes_do_mes: 'Fretes do mês', empresa_fretes_1: '1 frete', empresa_fretes_n: '{0} fretes',
    empresa_custos_1: '1 custo', empresa_custos_n: '{0} custos',
    empresa_fixos: 'Custos fixos', empresa_fixos_nota: 'Os custos que se repetem: leasing, seguros, contabilista…',
    empresa_fixos_vazio: 'Sem custos fixos registados.', empresa_gastos: 'Despesas',
    empresa_gastos_nota: 'Despesas do mês e compras do camião (sem a parte de casa)',
    empresa_sobra: 'Sobra do mês', empresa_nota_gestao: 'Contas de gestão, sem IVA nem impostos. Moedas diferentes não se convertem.',
    empresa_por_cobrar: 'Por cobrar', empresa_por_cobrar_curto: 'por cobrar', empresa_faturado_por_receber: 'Faturado, por receber',
    empresa_por_faturar: 'Por faturar', empresa_vencidas_1: '1 fatura vencida', empresa_vencidas_n: '{0} faturas vencidas',
    empresa_nada_por_cobrar: 'Nada por cobrar.', empresa_vence: 'vence a {0}', empresa_venceu: 'venceu há {0}',
    empresa_sem_vencimento: 'sem vencimento', empresa_fatura_n: 'Fatura {0}', empresa_pago_em: 'pago a {0}', empresa_sem_cliente: 'Sem cliente',
    empresa_fretes_vazio: 'Sem fretes neste mês.', empresa_novo_frete: 'Novo frete', empresa_novo_cliente: 'Novo cliente',
    empresa_novo_custo: 'Novo custo fixo', empresa_clientes: 'Clientes', empresa_clientes_vazio: 'Ainda sem clientes: entram aqui ao registar um frete.',
    frete_editar: 'Frete', frete_cliente: 'Cliente', frete_cliente_nota: 'Um cliente novo fica na lista de clientes.', frete_data: 'Data do serviço',
    frete_valor: 'Valor', frete_moeda: 'Moeda', frete_viagem: 'Viagem', frete_sem_viagem: 'Sem viagem', frete_descricao: 'Descrição',
    frete_descricao_dica: 'Ex.: Porto → Madrid, 24 paletes', frete_estado: 'Estado', frete_por_faturar: 'Por faturar', frete_faturado: 'Faturado',
    frete_pago: 'Pago', frete_fatura_numero: 'N.º da fatura', frete_fatura_data: 'Data da fatura', frete_vencimento: 'Vencimento',
    frete_vencimento_nota: 'A data da fatura mais o prazo do cliente, se não escrever outra.', frete_pago_em: 'Pago em',
    frete_ficheiros: 'Fatura, CMR e outros ficheiros', frete_ficheiros_nota: 'Fotografias ou ficheiros do frete.', frete_nota: 'Nota',
    cliente_editar: 'Cliente', cliente_nome: 'Nome', cliente_nif: 'NIF', cliente_nif_curto: 'NIF {0}', cliente_prazo: 'Prazo de pagamento (dias)',
    cliente_prazo_nota: 'Conta a partir da data da fatura.', cliente_prazo_n: '{0} dias', cliente_ja_existe: 'Já existe um cliente «{0}».',
    cliente_nao_apaga: 'Não se pode apagar: tem {0} frete(s). Apague ou mude primeiro os fretes.',
    custo_editar: 'Custo fixo', custo_tipo: 'Tipo', custo_descricao: 'Descrição', custo_descricao_dica: 'Ex.: seguradora, contrato',
    custo_valor: 'Valor', custo_periodicidade: 'Repete-se', custo_inicio: 'Desde', custo_fim: 'Até', custo_fim_nota: 'Vazio enquanto continuar.',
    custo_erro_datas: 'A data do fim é anterior à do início.', custo_ate: 'até {0}', custo_acabou: 'acabou a {0}', custo_no_mes: '{0} por mês',
    custo_leasing: 'Leasing / renting', custo_seguro: 'Seguro', custo_iuc: 'IUC', custo_inspecao: 'Inspeção', custo_tacografo: 'Tacógrafo',
    custo_contabilista: 'Contabilista', custo_seguranca_social: 'Segurança Social', custo_telemovel: 'Telemóvel', custo_outro: 'Outro',
    periodicidade_mensal: 'Todos os meses', periodicidade_anual: 'Uma vez por ano',
    aviso_apagado_frete: 'Frete apagado: {0}', aviso_apagado_cliente: 'Cliente apagado: {0}', aviso_apagado_custo: 'Custo apagado: {0}',
    // Documentos
    validades_sem_data: 'Sem data: toque para juntar', validades_caducou: 'Caducou há {0}',
    validades_ok: 'Válido: faltam {0}', validades_pode_revalidar: 'Faltam {0}: já pode pedir a revalidação', _validades_faltam_dias: 'Faltam {0}',
    _validades_acaba_hoje: 'A validade acaba hoje', _validades_atencao_1: '1 a tratar', _validades_atencao_n: '{0} a tratar',
    doc_carta: 'Carta de condução', doc_cartao_condutor: 'Cartão de condutor', doc_cam: 'CAM (CQC)', doc_exame_medico: 'Exame médico',
    doc_adr: 'Certificado ADR', doc_identificacao: 'Cartão de cidadão', doc_passaporte: 'Passaporte', doc_cartao_saude: 'Cartão Europeu de Seguro de Doença',
    doc_seguro: 'Seguro', documento_outro: 'Outro documento', documento_juntar: 'Juntar documento', documento_qual: 'Documento',
    documento_nome: 'Nome', documento_nome_dica: 'Ex.: cartão da empresa', documento_fotos: 'Fotografias',
    documento_fotos_nota: 'A fotografia da frente basta para ler a validade.', documento_validade: 'Válido até',
    _documento_validade_cam: 'No cartão de qualificação ou no código 95 da carta.',
    documento_codigo95: 'Código 95 (CAM na carta)', documento_codigo95_nota: 'A data que aparece junto ao código 95.',
    documento_cam_da_carta: 'O CAM está na carta (código 95): válido até {0}.',
    documento_sem_nome: 'Escreva o nome do documento.', documento_sem_nada: 'Indique a validade ou junte uma fotografia.',
    revalidacao_nascimento: 'Data de nascimento', revalidacao_carta_desde: 'Carta desde', revalidacao_carta_desde_nota: 'A data da primeira carta (as regras mudaram em 2013).',
    revalidacao_usar: 'Usar esta data', revalidacao_caducada: 'A carta caducou: trate já da revalidação (atestado médico e pedido no IMT).',
    revalidacao_pode_ja: 'Já pode pedir a revalidação: vale até {0}.', revalidacao_pedir: 'A revalidação pode pedir-se a partir de {0}.',
    revalidacao_levar: 'Leve o atestado médico (grupo 2).', revalidacao_levar_psicologica: 'Leve o atestado médico e a avaliação psicológica (grupo 2, a partir dos 50 anos).',
    revalidacao_seguinte: 'Depois desta, a seguinte será até {0} (5 em 5 anos até aos 65, depois de 2 em 2).',
    revalidacao_regime_idade: 'Grupo 2 (C, CE, D): revalida de 5 em 5 anos até aos 65 e depois de 2 em 2.',
    revalidacao_regime_habilitacao: 'Carta anterior a 2 de janeiro de 2013: confirme no IMT as datas do regime antigo.',
    revalidacao_falta: 'Indique a data de nascimento para ver as próximas revalidações.',
    revalidacao_fonte: 'Regulamento da Habilitação Legal para Conduzir (DL 138/2012).',
    revalidacao_cam_caducado: 'O CAM caducou: sem a formação contínua não pode conduzir profissionalmente.',
    revalidacao_cam_formacao: 'A renovação do CAM pede 35 h de formação contínua, feitas antes do fim da validade.',
    revalidacao_cam_geral: 'O CAM vale 5 anos; a validade está no cartão ou no código 95 da carta.',
    revalidacao_difere: 'Na carta, o código 95 vai até {0}.',
    arquivo_titulo: 'Arquivo', arquivo_nota: 'Contratos, recibos e outros papéis, sempre à mão.', arquivo_juntar: 'Juntar ao arquivo',
    arquivo_editar: 'Arquivo', arquivo_ficheiros: 'Ficheiros', arquivo_tipo: 'Tipo', arquivo_titulo_campo: 'Título',
    arquivo_titulo_dica: 'Ex.: recibo de março', arquivo_data: 'Data', arquivo_sem_ficheiros: 'Junte pelo menos um ficheiro.',
    pessoal_contrato: 'Contrato', pessoal_recibo_vencimento: 'Recibo de vencimento', pessoal_outro: 'Outro',
    // Compras
    compras_lista: 'Lista de compras', compras_lista_de: 'Lista de compras · {0}', compras_artigos_1: '1 artigo', compras_artigos_n: '{0} artigos',
    compras_enviar: 'Enviar a lista', compras_juntar_lista: 'Juntar à lista', compras_juntar_camiao: 'Juntar ao camião', compras_qtd: 'Qtd.',
    compras_lista_vazia: 'A lista está vazia.', compras_no_carrinho: 'No carrinho', compras_no_carrinho_nota: 'Toque para tirar do carrinho.',
    compras_terminar: 'Terminar as compras', compras_terminar_botao: 'Terminar', compras_habitual: 'O habitual',
    compras_terminar_nota: '{0} no carrinho. Junte o talão: o valor vai para o gasto do mês.', compras_guardar_camiao: 'Guardar no camião o que comprei',
    compras_editar: 'Editar {0}', compras_camiao: 'No camião', compras_camiao_vazio: 'Nada guardado no camião.',
    compras_a_vencer_1: '1 artigo com a validade a acabar', compras_a_vencer_n: '{0} artigos com a validade a acabar',
    compras_acabou: 'Acabou', compras_acabou_rotulo: '{0} acabou', compras_acabou_aviso: '{0} acabou: voltou para a lista.',
    compras_validade_passou: 'passou a validade ({0})', compras_validade_hoje: 'a validade acaba hoje', compras_validade_amanha: 'a validade acaba amanhã',
    compras_validade_ate: 'válido até {0}',
    compras_gasto: 'Gasto em compras', compras_gasto_nota: 'A parte de casa não conta como despesa do camião.', compras_gasto_vazio: 'Sem compras registadas este mês.',
    compras_registar: 'Registar uma ida às compras', compras_total: 'Total', compras_idas_1: '1 ida', compras_idas_n: '{0} idas',
    compras_para_casa: 'Para casa', compras_total_camiao: 'camião: {0}', compras_casa_curto: 'casa {0}', compras_ida_sem_loja: 'Compras',
    compras_qtd_mudou: '{0}: quantidade mudada para {1}.', compras_ja_na_lista: '{0} já está na lista.', compras_ja_esta: '{0} já está no camião.',
    compras_ja_no_camiao: '{0}: ainda há no camião ({1}).', compras_ja_na_lista_curto: 'na lista', compras_no_camiao_curto: 'no camião: {0}',
    compras_erro_nome: 'Escreva o nome do artigo.', compras_erro_valor: 'Indique o valor do talão.', compras_erro_casa: 'A parte de casa não pode passar do valor.',
    compras_nada_no_carrinho: 'Não há nada no carrinho.', compras_terminado: 'Compras registadas: {0}.',
    compras_artigo: 'Artigo', compras_nome: 'Nome', compras_quantidade: 'Quantidade', compras_quantidade_dica: 'Ex.: 2, 1 kg, 6 × 1,5 L',
    compras_seccao: 'Secção', compras_validade: 'Validade', compras_validade_nota: 'Para avisar antes de passar.', compras_levo_sempre: 'Levo sempre (habitual)',
    compras_tirar: 'Tirar da lista', compras_tirar_curto: 'Tirar', compras_talao: 'Talão', compras_linhas: 'Linhas do talão',
    compras_linhas_nota: 'Marque o que é para casa: a parte de casa faz-se sozinha.', compras_valor: 'Valor total', _compras_valor_nota: 'O total do talão.',
    compras_moeda: 'Moeda', compras_casa: 'Parte de casa', compras_casa_nota: 'O que não é para o camião (opcional).', compras_loja: 'Loja',
    compras_loja_dica: 'Ex.: Continente, Lidl', compras_data: 'Data', aviso_apagado_artigo: '{0} tirado', aviso_apagada_compra: 'Compra apagada: {0}',
    compras_habitual_nota: 'Escolha o que juntar à lista. Os artigos marcados "levo sempre" aparecem aqui.', compras_juntar_escolhidos: 'Juntar à lista',
    compras_juntados: '{0} artigos juntados à lista.', compras_juntados_1: '1 artigo juntado à lista.', compras_nada_juntado: 'Nada de novo a juntar.',
    seccao_frescos: 'Frescos', seccao_padaria: 'Padaria', seccao_frio: 'Frio', seccao_mercearia: 'Mercearia', seccao_bebidas: 'Bebidas',
    seccao_higiene: 'Higiene', seccao_cabine: 'Cabine', seccao_outro: 'Outros',
    compras_palavras_frescos: 'fruta|maçã|maças|banana|laranja|pera|tomate|alface|salada|cebola|batata|cenoura|pepino|ovos|legumes',
    compras_palavras_padaria: 'pão|pao|broa|bolo|croissant|tosta|baguete',
    compras_palavras_frio: 'fiambre|queijo|iogurte|manteiga|chouriço|salsicha|presunto|fiambre|natas|carne|frango|peixe|gelado',
    compras_palavras_mercearia: 'arroz|massa|atum|feijão|grão|açúcar|azeite|óleo|sal|café|chá|bolacha|cereais|sopa|conserva|frutos secos|chocolate',
    compras_palavras_bebidas: 'água|agua|leite|sumo|cerveja|refrigerante|cola|vinho|bebida',
    compras_palavras_higiene: 'champô|gel|sabonete|pasta|escova|desodorizante|papel higiénico|toalhitas|lâminas|lenços',
    compras_palavras_cabine: 'detergente|esponja|sacos|papel de cozinha|pratos|copos|talheres|gás|pilhas|isqueiro|fósforos|limpa',
    artigo_agua: 'Água', artigo_leite: 'Leite', artigo_sumos: 'Sumos', artigo_cafe: 'Café', artigo_pao: 'Pão', artigo_pao_forma: 'Pão de forma',
    artigo_fruta: 'Fruta', artigo_tomate: 'Tomate', artigo_salada: 'Salada', artigo_ovos: 'Ovos', artigo_fiambre: 'Fiambre', artigo_queijo: 'Queijo',
    artigo_iogurtes: 'Iogurtes', artigo_manteiga: 'Manteiga', artigo_chourico: 'Chouriço', artigo_salsichas: 'Salsichas', artigo_atum: 'Atum',
    artigo_massa: 'Massa', artigo_arroz: 'Arroz', artigo_feijao: 'Feijão', artigo_sopa: 'Sopa', artigo_bolachas: 'Bolachas', artigo_cereais: 'Cereais',
    artigo_frutos_secos: 'Frutos secos', artigo_acucar: 'Açúcar', artigo_azeite: 'Azeite', artigo_papel_higienico: 'Papel higiénico',
    artigo_gel_banho: 'Gel de banho', artigo_pasta_dentes: 'Pasta de dentes', artigo_toalhitas: 'Toalhitas', artigo_papel_cozinha: 'Papel de cozinha',
    artigo_sacos_lixo: 'Sacos do lixo', artigo_detergente_loica: 'Detergente da loiça', artigo_pratos_copos: 'Pratos e copos',
    artigo_gas_fogareiro: 'Gás do fogareiro',
    compras_embalagens_agua: '6 × 1,5 L|5 L|12 × 0,5 L', compras_embalagens_leite: '1 L|6 × 1 L', compras_embalagens_sumos: '1 L|6 × 0,2 L',
    compras_embalagens_cafe: '250 g|10 cápsulas', compras_embalagens_fruta: '1 kg|6', compras_embalagens_ovos: '6|12',
    compras_embalagens_iogurtes: '4|8', compras_embalagens_atum: '3 latas|6 latas', compras_embalagens_massa: '500 g|1 kg',
    compras_embalagens_arroz: '1 kg|500 g', compras_embalagens_papel_higienico: '4 rolos|12 rolos', compras_embalagens_gas_fogareiro: '1|4',
  });
  // Textos que outras partes também podem trazer: só entram os que faltam.
  seFaltar({
    ler_nota_compra: 'Fotografe o talão: o valor, a loja e as linhas preenchem-se sozinhos.',
    ler_nota_ficheiros: 'Fotografias, PDF ou outros ficheiros.', aviso_apagado_documento: 'Apagado: {0}',
  });
})();
// ══ fim: Empresa, documentos e compras ══

// ══ Folha, exportar e plano ══
// A folha de serviço (o período de pagamento pelo modelo do perfil), o exportar (PDF e folha de
// cálculo), o plano e os cadeados. Documento: doc.folha_inicio = {matricula, km, em};
// doc.folhas = [{id, periodo_inicio, periodo_fim, modo, total_km, camioes, km, anexos, fechada_em, …}].
(function () {
  // Textos (pt).
  Object.assign(TEXTOS.pt, {
    relatorio_meses: 'janeiro|fevereiro|março|abril|maio|junho|julho|agosto|setembro|outubro|novembro|dezembro',
    folha_titulo: 'Folha de serviço', folha_periodo: '{0} a {1}', folha_configurar: 'Configurar no perfil',
    folha_sem_modelo: 'Indique no perfil como lhe pagam (ordenado, quilómetros ou viagens) para ver aqui a folha do mês.',
    folha_ordenado: 'Ordenado', folha_ordenado_base: 'Ordenado base', folha_ordenado_nota: 'mensal',
    folha_km: 'Quilómetros', folha_km_sem_leitura: 'falta a leitura do conta-quilómetros', folha_valor_km: '{0} × {1}/km',
    folha_km_conta: 'pelo conta-quilómetros', folha_km_viagens: 'pelas viagens',
    folha_km_previstos: 'Há viagens sem leitura do conta-quilómetros: contam os quilómetros previstos.',
    folha_km_proibido: 'Atenção: pagar ao quilómetro a um motorista por conta de outrem pode não ser permitido ({0}).',
    folha_km_camioes: 'Uma linha por camião usado no período.',
    folha_viagens: 'Viagens', folha_fins_semana: 'Viagens ao fim de semana', folha_feriados: 'Viagens em feriados',
    folha_valor_viagens: '{0} × {1}', folha_feriados_sem_lista: 'Sem lista de feriados para o país do contrato: as viagens em feriados contam como normais.',
    folha_dias: 'Dias com trabalho', folha_total: 'Total previsto (ilíquido)', folha_total_combinado: 'Total previsto: base e viagens (ilíquido)',
    folha_minimo_falta: 'O ordenado fica {0} abaixo do salário mínimo ({1}).',
    folha_simulacao: 'Simulação: valores ilíquidos, antes de descontos e impostos. O recibo da empresa é que conta.',
    folha_falta_inicio: 'Falta a leitura do conta-quilómetros no início da folha.', folha_dar_inicio: 'Dar início',
    folha_por_fechar: 'A folha de {0} está por fechar.', folha_fecha_hoje: 'A folha fecha hoje.', folha_fechar: 'Fechar a folha', folha_fechar_guardar: 'Fechar e guardar',
    folha_relatorio_pronto: 'Folha de {0} fechada: tire o relatório para a empresa.', folha_tirar_relatorio: 'Tirar o relatório',
    folha_fechada_em: 'Fechada em {0}.', folha_corrigir: 'Corrigir o último fecho', folha_fechadas: 'Folhas fechadas', folha_km_fechada: '{0}',
    folha_inicio_titulo: 'Início da folha', folha_inicio: 'Começar', folha_camiao: 'Matrícula', folha_leitura: 'Conta-quilómetros no início',
    folha_inicio_nota: 'A leitura do conta-quilómetros com que começa a contar a folha.',
    folha_inicio_sugestao: 'Última leitura conhecida: {0} ({1})', folha_erro_leitura: 'Indique a leitura do conta-quilómetros (em km, sem casas decimais).',
    folha_fechar_titulo: 'Fechar a folha', folha_corrigir_titulo: 'Corrigir o fecho', folha_modo: 'Quilómetros',
    folha_modo_conta_km: 'Pelo conta-quilómetros', folha_modo_total: 'Total do período', folha_leitura_fecho: 'Conta-quilómetros no fecho',
    folha_total_km: 'Quilómetros no período', folha_foto: 'Foto do conta-quilómetros',
    folha_foto_nota: 'Uma foto do conta-quilómetros serve de prova e preenche a leitura.',
    folha_fechar_nota: 'Confira os quilómetros e feche: os valores ficam guardados.',
    folha_fechar_nota_atrasada: 'Este período já acabou há uns dias: confira os quilómetros com cuidado.',
    folha_ultima_conhecida: 'última conhecida: {0} ({1})', folha_reabrir: 'Reabrir a folha', folha_reabrir_confirmar: 'Tocar de novo para reabrir',
    folha_erro_total: 'Indique o total de quilómetros do período.', folha_erro_inicio: 'Falta a leitura de início do camião {0}.',
    folha_erro_menor: 'A leitura do fim ({0}) é menor do que a do início ({1}).', folha_erro_periodo: 'Este período ainda não começou.',
    folha_previa: '{0} · total previsto {1}', folha_confirmar_muitos: '{0} num só período é muito: confirme as leituras.',
    folha_confirmar_cedo: 'O período só acaba a {0}: fechar já?', folha_fechada_aviso: 'Folha de {0} fechada: {1}',
    folha_corrigida_aviso: 'Fecho de {0} corrigido: {1}', aviso_folha_reaberta: 'Folha de {0} reaberta',
    planos_gratis: 'Gratuito: relatórios do dia e da semana em PDF.', planos_gratis_acabou: 'Gratuito: a experiência acabou.',
    planos_experiencia: 'Experiência gratuita: tudo aberto até {0}.', planos_motorista: 'Plano Motorista', planos_autonomo: 'Plano Autónomo',
    planos_dupla: 'Plano Dupla', planos_vitalicio: 'Plano vitalício', planos_renova: 'renova a {0}', planos_acaba: 'acaba a {0}',
    planos_nota: 'Com um plano: relatórios da quinzena e do mês, folha de cálculo, resumo, despesas e valores a receber.',
    cadeado_titulo: 'Precisa de um plano', cadeado_titulo_sem_conta: 'Crie uma conta',
    cadeado_sem_conta: 'Com uma conta tem {0} dias de experiência com tudo aberto.', cadeado_criar_conta: 'Entrar ou criar conta',
    cadeado_experiencia: 'Experiência gratuita: tudo aberto até {0}.', cadeado_experiencia_acabou: 'A experiência gratuita acabou a {0}.',
    cadeado_sem_plano: 'Esta parte está nos planos pagos.', cadeado_preco: 'Os preços estão na página dos planos.', cadeado_ver_planos: 'Ver os planos',
    cadeado_mes: 'Relatório do mês', cadeado_quinzena: 'Relatório da quinzena', cadeado_excel: 'Folha de cálculo (Excel)',
    cadeado_resumo: 'Resumo', cadeado_conducao_dias: 'Dias de condução', cadeado_conducao: 'Condução', cadeado_despesas: 'Despesas',
    cadeado_a_receber: 'Valores a receber', cadeado_simulado: 'Com um plano, este relatório traz também: {0}.',
    exportar_titulo: 'Exportar', exportar_botao: 'Exportar', exportar_nota: 'Escolha o período e o formato.', exportar_qual: 'Período',
    exportar_nota_gratis: 'Grátis: dia e semana em PDF. Quinzena, mês e folha de cálculo com um plano.',
    exportar_tipo_dia: 'Dia', exportar_tipo_semana: 'Semana', exportar_tipo_quinzena: 'Quinzena', exportar_tipo_mes: 'Mês', exportar_folha: 'Folha',
    exportar_hoje: 'Hoje · {0}', exportar_ontem: 'Ontem · {0}', exportar_esta_semana: 'Esta semana · {0}', exportar_semana_passada: 'Semana passada · {0}',
    exportar_estas_semanas: 'Estas duas semanas · {0} a {1}', exportar_atual: 'Atual · {0}', exportar_anterior: 'Anterior · {0}',
    exportar_pdf: 'PDF para a empresa', exportar_pdf_nota: 'Tempos, repousos e viagens, pronto a enviar.',
    exportar_pdf_pessoal: 'PDF pessoal', exportar_pdf_pessoal_nota: 'Para si: com as notas e o que pagou do seu bolso.',
    exportar_excel: 'Folha de cálculo', exportar_excel_nota: 'Para abrir no Excel ou no LibreOffice.',
    exportar_a_fazer: 'A preparar o ficheiro…', exportar_falhou: 'Não foi possível preparar o ficheiro.', exportar_pronto: 'Pronto: {0}',
    exportar_partilhar: 'Partilhar', exportar_guardar: 'Guardar', exportar_fechar: 'Fechar',
    relatorio_titulo: 'Relatório de {0}', relatorio_titulo_dia: 'Relatório do dia {0}', relatorio_titulo_semana: 'Relatório da semana {0}',
    relatorio_titulo_quinzena: 'Relatório da quinzena {0}', relatorio_duas_semanas: 'Relatório de duas semanas {0}', relatorio_folha: 'Folha de serviço {0}',
    relatorio_pessoal_titulo: '{0} (pessoal)', relatorio_pessoal_ficheiro: 'pessoal', relatorio_mes: '{0} de {1}',
    relatorio_semana_de: '{0} a {1}', relatorio_periodo_quinzena: '{0} a {1} de {2}', relatorio_folha_aberta: '{0} (por fechar)',
    relatorio_registos: 'Registos', relatorio_tempos: 'Tempos por dia', relatorio_tempos_nota: 'Trabalho = condução + outro trabalho (Diretiva 2002/15/CE).',
    relatorio_repousos: 'Repousos', relatorio_repousos_nota: 'Repousos diários e semanais (Reg. (CE) 561/2006, art. 8.º).',
    relatorio_dias: 'Dias de condução', relatorio_dias_nota: 'Condução diária: 9 h, 10 h até duas vezes por semana (art. 6.º, n.º 1).',
    relatorio_dias_curto: 'Dias com trabalho', relatorio_viagens: 'Viagens', relatorio_gastos: 'Despesas', relatorio_clientes: 'A receber',
    relatorio_clientes_nota: 'Fretes ainda por receber.', relatorio_folha_curta: 'Folha', relatorio_resumo: 'Resumo', relatorio_anexos: 'Fotos',
    relatorio_ficheiros_fora: 'Outros ficheiros', relatorio_ficheiros_fora_nota: 'Ficheiros juntos que não são fotos: seguem à parte.',
    relatorio_col_dia: 'Dia', relatorio_col_data: 'Data', relatorio_col_inicio: 'Início', relatorio_col_fim: 'Fim', relatorio_col_tipo: 'Tipo',
    relatorio_col_duracao: 'Duração', relatorio_col_onde: 'Onde', relatorio_col_nota: 'Nota', relatorio_col_trabalho: 'Trabalho',
    relatorio_col_limite: 'Limite', relatorio_col_estado: 'Estado', relatorio_col_rota: 'Rota', relatorio_col_camiao: 'Camião',
    relatorio_col_km: 'Km', relatorio_col_o_que: 'O quê', relatorio_col_valor: 'Valor', relatorio_col_pago: 'Pago por',
    relatorio_col_fotos: 'Fotos', relatorio_col_cliente: 'Cliente', relatorio_col_ate: 'Vence', relatorio_col_ficheiro: 'Ficheiro',
    relatorio_col_de_que: 'De quê', relatorio_total: 'Total', relatorio_total_simulado: 'Total previsto (simulação)',
    relatorio_total_eur_bolso: 'Pago do seu bolso', relatorio_a_decorrer: 'a decorrer', relatorio_terminada: 'terminada',
    relatorio_rep_regular: 'Diário regular', relatorio_rep_reduzido: 'Diário reduzido', relatorio_rep_fracionado: 'Diário fracionado',
    relatorio_rep_equipa: 'Diário em equipa', relatorio_rep_semanal: 'Semanal regular', relatorio_rep_semanal_reduzido: 'Semanal reduzido',
    relatorio_dia_ok: 'dentro do limite', relatorio_dia_alargado: 'alargado (n.º {0} da semana)', relatorio_dia_acima: 'acima do limite',
    relatorio_abastecimento: 'Abastecimento', relatorio_despesa: 'Despesa', relatorio_viagem: 'Viagem', relatorio_frete: 'Frete',
    relatorio_compra: 'Compra', relatorio_anexo: 'Anexo', relatorio_conta_km_folha: 'Conta-quilómetros {0}',
    relatorio_sem_tempos: 'Sem tempos registados neste período.', relatorio_sem_repousos: 'Sem repousos neste período.',
    relatorio_sem_dias: 'Sem condução neste período.', relatorio_sem_viagens: 'Sem viagens neste período.',
    relatorio_sem_gastos: 'Sem despesas neste período.', relatorio_sem_pessoais: 'Sem despesas pessoais.', relatorio_sem_a_receber: 'Nada por receber.',
    relatorio_pagina: 'Página {0} de {1}', relatorio_rodape: 'Feito com o WelvoTo a {0}',
    rodape_local: 'dados guardados neste telemóvel', rodape_nuvem: 'dados da conta {0}', rodape_tacografo: 'inclui registos do tacógrafo',
  });
  const EXPERIENCIA = 30;                       // dias de experiência gratuita desde a criação da conta
  const PLANOS_URL = 'https://app-site.example/planos';
  const MUITOS_KM = 15000;                      // acima disto num período, o fecho pede confirmação
  const SALARIO_MINIMO = {PT: {2024: 820, 2025: 870, 2026: 920}};   // retribuição mínima mensal garantida
  const PAGOS = ['mes', 'quinzena'];            // tipos de relatório que pedem um plano
  const FECHADAS = ['resumo', 'conducao_dias', 'despesas', 'a_receber'];   // partes dos relatórios só com plano

  // ── pequenos ajudantes ──
  const arr = x => Array.isArray(x) ? x : [];
  const num = x => {
    if (typeof x === 'number') return isFinite(x) ? x : null;
    let s = String(x == null ? '' : x).trim().replace(/[\s\u00a0\u202f]/g, '');
    if (!s) return null;
    if (/^-?\d{1,3}(\.\d{3})+(,\d+)?$/.test(s)) s = s.replace(/\./g, '');
    s = s.replace(',', '.');
    return /^-?\d+(\.\d+)?$/.test(s) ? parseFloat(s) : null;
  };
  const eur = x => numero(x, 2) + '\u00a0€';
  const km = x => numero(Math.round(x)) + '\u00a0km';
  const periodoTexto = (ini, fimDia) => t('folha_periodo', data(ini), data(fimDia));
  // msDe(x): ms de um número, de "aaaa-mm-dd" (meia-noite local) ou de um instante ISO; null se não der.
  function msDe(x) {
    if (typeof x === 'number') return isFinite(x) ? x : null;
    if (typeof x !== 'string') return null;
    let m = /^(\d{4})-(\d\d)-(\d\d)(?:[T ](\d\d):(\d\d)(?::(\d\d)(?:\.(\d+))?)?)?\s*(Z|[+-]\d\d(?::?\d\d)?)?$/.exec(x.trim());
    if (!m) return null;
    if (m[4] == null) return new Date(+m[1], +m[2] - 1, +m[3]).getTime();
    let ms = m[7] ? Math.floor(parseFloat('0.' + m[7]) * 1000) : 0;
    if (m[8] == null) return new Date(+m[1], +m[2] - 1, +m[3], +m[4], +m[5], +(m[6] || 0), ms).getTime();
    let u = Date.UTC(+m[1], +m[2] - 1, +m[3], +m[4], +m[5], +(m[6] || 0), ms);
    if (m[8] !== 'Z') {
      let z = m[8].replace(':', ''), off = (+z.slice(1, 3) * 60 + +(z.slice(3, 5) || 0)) * MIN;
      u -= z[0] === '+' ? off : -off;
    }
    return u;
  }
  const mesNome = ms => t('relatorio_meses').split('|')[new Date(ms).getMonth()];
  const diaSemana = ms => t('_dias_semana').split('|')[new Date(ms).getDay()];

  // ── Período da folha: acaba no dia de fecho (31 = último dia do mês) ──
  function diaFecho(p) { let d = parseInt(p.dia_fecho, 10); return d >= 1 && d <= 31 ? d : 31; }
  function fechoDoMes(ano, mes, D) { return new Date(ano, mes, Math.min(D, new Date(ano, mes + 1, 0).getDate())).getTime(); }
  // periodoEm(perfil, ms): {ini, fim (meia-noite do último dia), ate (exclusivo), fimIso}.
  function periodoEm(p, ms) {
    let d = new Date(ms), D = diaFecho(p);
    let f = fechoDoMes(d.getFullYear(), d.getMonth(), D);
    if (inicioDia(ms) > f) f = fechoDoMes(d.getFullYear(), d.getMonth() + 1, D);
    let df = new Date(f);
    return {ini: somarDias(fechoDoMes(df.getFullYear(), df.getMonth() - 1, D), 1), fim: f, ate: somarDias(f, 1), fimIso: iso(f)};
  }
  const folhas = doc => { if (!Array.isArray(doc.folhas)) doc.folhas = []; return doc.folhas; };
  const fechoDe = (doc, fimIso) => arr(doc.folhas).find(f => f && f.periodo_fim === fimIso) || null;
  // periodoDoFim(doc, fimIso): o período fechado com esse fim, ou o que acaba nesse dia.
  function periodoDoFim(doc, fimIso) {
    let c = fechoDe(doc, fimIso), f = deIso(fimIso);
    if (c && deIso(c.periodo_inicio) != null) return {ini: deIso(c.periodo_inicio), fim: f, ate: somarDias(f, 1), fimIso};
    return f == null ? null : periodoEm(doc.perfil || {}, f);
  }
  const ultimoFecho = doc => arr(doc.folhas).filter(f => f && deIso(f.periodo_fim) != null)
    .sort((a, b) => deIso(b.periodo_fim) - deIso(a.periodo_fim))[0] || null;

  // ── Viagens, camiões e conta-quilómetros (o que as outras partes guardam) ──
  const viagemMs = v => msDe(v.partida != null ? v.partida : v.data);
  const viagensEm = (doc, ini, ate) => arr(doc.viagens).filter(v => v && viagemMs(v) != null && viagemMs(v) >= ini && viagemMs(v) < ate)
    .sort((a, b) => viagemMs(a) - viagemMs(b));
  // kmDaViagem(v): {km, previstos} pelo conta-quilómetros (fim − início), senão os previstos.
  function kmDaViagem(v) {
    let a = num(v.km_inicio), b = num(v.km_fim);
    if (a != null && b != null && b >= a) return {km: b - a, previstos: false};
    let p = num(v.km_previstos);
    return {km: p != null && p >= 0 ? p : 0, previstos: p != null};
  }
  // leiturasKm(doc): as leituras do conta-quilómetros que o documento conhece: [{km, ms, matricula}].
  function leiturasKm(doc) {
    let out = [], add = (k, ms, mat) => { k = num(k); if (k != null && k >= 0 && ms != null) out.push({km: k, ms, matricula: mat || ''}); };
    let fi = doc.folha_inicio;
    if (fi) add(fi.km, fi.em, fi.matricula);
    for (let v of arr(doc.viagens)) if (v) {
      add(v.km_inicio, viagemMs(v), v.matricula_trator);
      add(v.km_fim, msDe(v.fim) || msDe(v.descarga) || viagemMs(v), v.matricula_trator);
    }
    for (let g of arr(doc.gastos)) if (g) add(g.km, msDe(g.data), g.matricula);
    for (let f of arr(doc.folhas)) if (f) for (let c of arr(f.camioes)) add(c.fim, somarDias(deIso(f.periodo_fim) || 0, 1) - 1, c.matricula);
    return out.sort((a, b) => a.ms - b.ms);
  }
  const ultimaLeitura = doc => { let l = leiturasKm(doc); return l.length ? l[l.length - 1] : null; };
  const matriculaAtual = doc => {
    let v = arr(doc.viagens).filter(x => x && x.matricula_trator && viagemMs(x) != null).sort((a, b) => viagemMs(b) - viagemMs(a))[0];
    return (v && v.matricula_trator) || (doc.folha_inicio && doc.folha_inicio.matricula) || '';
  };
  // inicioDoPeriodo(doc, P): onde começa o conta-quilómetros do período: o fim do fecho anterior, ou o início da folha.
  function inicioDoPeriodo(doc, P) {
    let ant = arr(doc.folhas).filter(f => f && deIso(f.periodo_fim) != null && deIso(f.periodo_fim) < P.ini)
      .sort((a, b) => deIso(b.periodo_fim) - deIso(a.periodo_fim))[0];
    if (ant && arr(ant.camioes).length) {
      let c = ant.camioes[ant.camioes.length - 1];
      if (num(c.fim) != null) return {km: num(c.fim), matricula: c.matricula || ''};
    }
    let fi = doc.folha_inicio;
    if (fi && num(fi.km) != null && (fi.em == null || fi.em < P.ate)) return {km: num(fi.km), matricula: fi.matricula || ''};
    return null;
  }

  // ── Feriados nacionais (PT, ES); outros países: sem lista ──
  function pascoa(ano) {
    let a = ano % 19, b = Math.floor(ano / 100), c = ano % 100, d = Math.floor(b / 4), e = b % 4, f = Math.floor((b + 8) / 25),
      g = Math.floor((b - f + 1) / 3), h = (19 * a + b - d - g + 15) % 30, i = Math.floor(c / 4), k = c % 4,
      l = (32 + 2 * e + 2 * i - h - k) % 7, m = Math.floor((a + 11 * h + 22 * l) / 451), mes = Math.floor((h + l - 7 * m + 114) / 31);
    return new Date(ano, mes - 1, ((h + l - 7 * m + 114) % 31) + 1).getTime();
  }
  function feriados(pais, ano) {
    let P = pascoa(ano), d = (m, dia) => iso(new Date(ano, m - 1, dia).getTime());
    if (pais === 'PT') return [d(1, 1), iso(somarDias(P, -2)), iso(P), d(4, 25), d(5, 1), iso(somarDias(P, 60)), d(6, 10), d(8, 15), d(10, 5), d(11, 1), d(12, 1), d(12, 8), d(12, 25)];
    if (pais === 'ES') return [d(1, 1), d(1, 6), iso(somarDias(P, -2)), d(5, 1), d(8, 15), d(10, 12), d(11, 1), d(12, 6), d(12, 8), d(12, 25)];
    return null;
  }
  const paisDaFolha = p => p.pais_contrato || p.pais_residencia || null;
  const eFeriado = (p, ms) => { let l = feriados(paisDaFolha(p), new Date(ms).getFullYear()); return !!l && l.includes(iso(ms)); };

  // diasComTrabalho(doc, ini, ate, agora): os dias (iso) com condução ou outro trabalho.
  function diasComTrabalho(doc, ini, ate, agora) {
    let s = {};
    for (let a of linhaTempo(registos(doc), Math.min(ate, agora))) {
      if (!TRABALHO.includes(a.tipo) || a.fim <= ini || a.ini >= ate) continue;
      for (let x = Math.max(a.ini, ini); x < Math.min(a.fim, ate); x = somarDias(inicioDia(x), 1)) s[iso(x)] = true;
    }
    return Object.keys(s).sort();
  }

  // ── As contas de um período: linhas, total e avisos ──
  // kmDoPeriodo(doc, P, fecho, agora): {km, fonte: 'fecho'|'conta'|'viagens'|null, previstos}.
  function kmDoPeriodo(doc, P, c, agora) {
    let p = doc.perfil || {};
    if (c && num(c.km) != null) return {km: num(c.km), fonte: 'fecho', previstos: false};
    if ((p.modo_km || 'conta_km') === 'conta_km') {
      let i = inicioDoPeriodo(doc, P), l = leiturasKm(doc).filter(x => x.ms < Math.min(P.ate, agora + 1)).pop();
      if (i && l && l.km >= i.km) return {km: l.km - i.km, fonte: 'conta', previstos: false, desde: i.km};
      return {km: null, fonte: null, previstos: false};
    }
    let tot = 0, prev = false;
    for (let v of viagensEm(doc, P.ini, P.ate)) { let k = kmDaViagem(v); tot += k.km; prev = prev || k.previstos; }
    return {km: tot, fonte: 'viagens', previstos: prev};
  }
  // contas(doc, P, c, agora, kmForcado): a folha do período (c = o fecho, se fechado).
  function contas(doc, P, c, agora, kmForcado) {
    let p = doc.perfil || {}, m = p.modelo_pagamento, linhas = [], avisos = [], total = 0;
    let K = kmForcado != null ? {km: kmForcado, fonte: 'fecho', previstos: false} : kmDoPeriodo(doc, P, c, agora);
    let linha = (rotulo, detalhe, v) => { linhas.push({rotulo, detalhe, valor: eur(v)}); total += v; };
    let comOrdenado = ['ordenado', 'ordenado_km', 'ordenado_viagens'].includes(m), comKm = ['km', 'ordenado_km'].includes(m);
    let ord = num(p.ordenado) || 0, pk = num(p.preco_km) || 0;
    if (comOrdenado) linha(t(m === 'ordenado_viagens' ? 'folha_ordenado_base' : 'folha_ordenado'), t('folha_ordenado_nota'), ord);
    if (comKm) {
      if (K.km == null) linhas.push({rotulo: t('folha_km'), detalhe: t('folha_km_sem_leitura'), valor: '—'});
      else linha(t('folha_km'), t('folha_valor_km', km(K.km), eur(pk)), K.km * pk);
    }
    let nViagens = 0;
    if (m === 'ordenado_viagens') {
      let conta = {normal: 0, fim: 0, feriado: 0}, sem = feriados(paisDaFolha(p), new Date(P.ini).getFullYear()) == null;
      for (let v of viagensEm(doc, P.ini, P.ate)) {
        let ms = viagemMs(v), n = v.ida_volta && p.viagem_completa !== true ? 2 : 1, wd = new Date(ms).getDay();
        conta[eFeriado(p, ms) ? 'feriado' : wd === 0 || wd === 6 ? 'fim' : 'normal'] += n;
        nViagens += n;
      }
      let pv = num(p.preco_viagem) || 0, pf = num(p.preco_fim_semana), ph = num(p.preco_feriado);
      linha(t('folha_viagens'), t('folha_valor_viagens', conta.normal, eur(pv)), conta.normal * pv);
      if (conta.fim || pf != null) linha(t('folha_fins_semana'), t('folha_valor_viagens', conta.fim, eur(pf != null ? pf : pv)), conta.fim * (pf != null ? pf : pv));
      if (conta.feriado || ph != null) linha(t('folha_feriados'), t('folha_valor_viagens', conta.feriado, eur(ph != null ? ph : pv)), conta.feriado * (ph != null ? ph : pv));
      if (sem) avisos.push(t('folha_feriados_sem_lista'));
    }
    let dias = diasComTrabalho(doc, P.ini, P.ate, agora).length;
    linhas.push({rotulo: t('folha_dias'), detalhe: '', valor: String(dias)});
    if (!comKm && K.km != null && K.km > 0) linhas.push({rotulo: t('folha_km'), detalhe: t(K.fonte === 'viagens' ? 'folha_km_viagens' : 'folha_km_conta'), valor: km(K.km)});
    if (K.previstos) avisos.push(t('folha_km_previstos'));
    if (comKm && p.autonomo !== true && paisDaFolha(p) && typeof TC.kmProibido === 'function') {
      let f = ''; try { f = String(TC.kmProibido(paisDaFolha(p), agora) || ''); } catch (e) {}
      if (f && f !== 'null' && f !== '""') avisos.push(t('folha_km_proibido', f.replace(/^"|"$/g, '')));
    }
    let tab = SALARIO_MINIMO[p.pais_contrato || ''];
    if (comOrdenado && tab && m !== 'ordenado_viagens') {
      let anos = Object.keys(tab).map(Number).filter(a => a <= new Date(P.fim).getFullYear()).sort((a, b) => b - a);
      let min = anos.length ? tab[anos[0]] : null;
      if (min && ord < min) avisos.push(t('folha_minimo_falta', eur(min - ord), eur(min)));
    }
    return {linhas, total, avisos, km: K, viagens: nViagens, dias, combinado: m === 'ordenado_viagens'};
  }

  // pendente(doc, agora): o período por fechar (o anterior ao atual, se a folha já corria nele), ou null.
  function pendente(doc, agora) {
    let p = doc.perfil || {}, P = periodoEm(p, agora), ant = periodoEm(p, somarDias(P.ini, -1));
    if (fechoDe(doc, ant.fimIso)) return null;
    let comecou = (doc.folha_inicio && doc.folha_inicio.em != null && doc.folha_inicio.em < ant.ate) ||
      arr(doc.folhas).some(f => f && deIso(f.periodo_fim) != null && deIso(f.periodo_fim) < ant.ini);
    return comecou ? ant : null;
  }
  const precisaInicio = doc => ((doc.perfil || {}).modo_km || 'conta_km') === 'conta_km' && !doc.folha_inicio && !arr(doc.folhas).length;

  // ── TC.folha ──
  TC.folha = function (documento, agora) {
    let doc = ler(documento), p = doc.perfil || {}, P = periodoEm(p, agora), c = fechoDe(doc, P.fimIso);
    let cartao = {titulo: t('folha_titulo'), periodo: periodoTexto(P.ini, P.fim), semModelo: '', configurar: t('folha_configurar'),
      linhas: [], faltaInicio: '', fechadaEm: '', simulacao: t('folha_simulacao'), exportar: t('exportar_botao'),
      darInicio: '', corrigir: '', corrigirFim: ''};
    let pend = pendente(doc, agora);
    if (pend) cartao.fecho = {aviso: t('folha_por_fechar', periodoTexto(pend.ini, pend.fim)), botao: t('folha_fechar')};
    else if (!c && inicioDia(agora) === P.fim && p.modelo_pagamento) cartao.fecho = {aviso: t('folha_fecha_hoje'), botao: t('folha_fechar')};
    let u = ultimoFecho(doc);
    if (u && u.fechada_em != null && agora - u.fechada_em < 7 * DIA) {
      cartao.relatorio = {texto: t('folha_relatorio_pronto', periodoTexto(deIso(u.periodo_inicio) || deIso(u.periodo_fim), deIso(u.periodo_fim))),
        chave: 'folha:' + u.periodo_fim, botao: t('folha_tirar_relatorio')};
    }
    if (!p.modelo_pagamento) cartao.semModelo = t('folha_sem_modelo');
    else {
      let k = contas(doc, P, c, agora);
      cartao.linhas = k.linhas;
      cartao.total = {rotulo: t(k.combinado ? 'folha_total_combinado' : 'folha_total'), valor: eur(k.total)};
      if (k.avisos.length) cartao.avisos = k.avisos;
      if (precisaInicio(doc)) cartao.faltaInicio = t('folha_falta_inicio');
      if (c) cartao.fechadaEm = t('folha_fechada_em', data(c.fechada_em || agora));
    }
    if (precisaInicio(doc)) cartao.darInicio = t('folha_dar_inicio');
    if (u) { cartao.corrigir = t('folha_corrigir'); cartao.corrigirFim = u.periodo_fim; }
    let v = {desfazer: t('aviso_desfazer'), cartao};
    let fs = arr(doc.folhas).filter(f => f && deIso(f.periodo_fim) != null).sort((a, b) => deIso(b.periodo_fim) - deIso(a.periodo_fim));
    if (fs.length) {
      v.fechadas = {titulo: t('folha_fechadas'), linhas: fs.map(f => ({fim: f.periodo_fim,
        periodo: periodoTexto(deIso(f.periodo_inicio) || deIso(f.periodo_fim), deIso(f.periodo_fim)),
        km: num(f.km) != null ? t('folha_km_fechada', km(num(f.km))) : '', total: num(f.total) != null ? eur(num(f.total)) : ''}))};
    }
    return JSON.stringify(v);
  };

  // ── Início da folha ──
  TC.janelaInicio = function (documento, agora) {
    let doc = ler(documento), fi = doc.folha_inicio || {}, l = ultimaLeitura(doc);
    return JSON.stringify({titulo: t('folha_inicio_titulo'), cancelar: t('janela_cancelar'), botao: t('folha_inicio'),
      matricula: fi.matricula || matriculaAtual(doc), leitura: num(fi.km) != null ? String(num(fi.km)) : '',
      nota: t('folha_inicio_nota'), sugestao: l ? t('folha_inicio_sugestao', km(l.km), data(l.ms)) : '',
      rotulos: {matricula: t('folha_camiao'), leitura: t('folha_leitura')}});
  };
  TC.guardarInicio = function (documento, f, agora) {
    let doc = ler(documento), k = num((f || {}).leitura);
    if (k == null || k < 0 || k !== Math.floor(k)) return erro('folha_erro_leitura');
    doc.folha_inicio = {matricula: String((f || {}).matricula || '').trim().toUpperCase(), km: k, em: agora};
    return comDados(doc);
  };

  // ── Fecho ──
  // alvoDoFecho(doc, fim, agora): o período a fechar/corrigir e o seu fecho (se já existe).
  function alvoDoFecho(doc, fim, agora) {
    if (fim) { let P = periodoDoFim(doc, fim); return P ? {P, c: fechoDe(doc, fim)} : null; }
    let P = pendente(doc, agora) || periodoEm(doc.perfil || {}, agora);
    return {P, c: fechoDe(doc, P.fimIso)};
  }
  TC.janelaFecho = function (documento, fim, agora) {
    let doc = ler(documento), a = alvoDoFecho(doc, fim, agora);
    if (!a) return 'null';
    let P = a.P, c = a.c, p = doc.perfil || {}, l = ultimaLeitura(doc);
    let modo = c ? c.modo : (p.modo_km || 'conta_km') === 'viagens' ? 'viagens' : 'conta_km';
    let camioes;
    if (c && arr(c.camioes).length) camioes = c.camioes.map(x => ({matricula: x.matricula || '', inicio: x.inicio == null ? '' : String(x.inicio), fim: x.fim == null ? '' : String(x.fim), conhecida: ''}));
    else {
      let i = inicioDoPeriodo(doc, P);
      let mats = [];
      for (let v of viagensEm(doc, P.ini, P.ate)) if (v.matricula_trator && !mats.includes(v.matricula_trator)) mats.push(v.matricula_trator);
      if (!mats.length) mats.push((i && i.matricula) || matriculaAtual(doc));
      camioes = mats.map((m, n) => ({matricula: m, inicio: n === 0 && i ? String(i.km) : '', fim: '', conhecida: ''}));
    }
    if (l && camioes.length) camioes[camioes.length - 1].conhecida = t('folha_ultima_conhecida', km(l.km), data(l.ms));
    let K = kmDoPeriodo(doc, P, null, agora);
    let total = c && num(c.total_km) != null ? String(num(c.total_km)) : c && modo === 'viagens' && num(c.km) != null ? String(num(c.km))
      : K.fonte === 'viagens' ? String(Math.round(K.km)) : '';
    let atrasada = !c && inicioDia(agora) > somarDias(P.fim, 3);
    let nota = c ? t('folha_fechada_em', data(c.fechada_em || agora)) : t(atrasada ? 'folha_fechar_nota_atrasada' : 'folha_fechar_nota');
    if (camioes.length > 1 && modo === 'conta_km') nota += ' ' + t('folha_km_camioes');
    return JSON.stringify({titulo: t(c ? 'folha_corrigir_titulo' : 'folha_fechar_titulo'), cancelar: t('janela_cancelar'),
      botao: t(c ? 'janela_guardar' : 'folha_fechar_guardar'),
      modo: {valor: modo, rotulo: t('folha_modo'), opcoes: [['conta_km', t('folha_modo_conta_km')], ['viagens', t('folha_modo_total')]]},
      camioes, totalKm: total, textos: textosAnexos(t('folha_foto_nota')), anexos: c ? arr(c.anexos) : [], kmConhecido: l ? l.km : null,
      periodo: periodoTexto(P.ini, P.fim), nota, apagar: c ? t('folha_reabrir') : '', apagarConfirmar: c ? t('folha_reabrir_confirmar') : '',
      rotulos: {camiao: t('folha_camiao'), inicio: t('folha_leitura'), fim: t('folha_leitura_fecho'), total: t('folha_total_km'), foto: t('folha_foto')}});
  };
  // lerEntrada(e): {km, camioes, total_km, modo} ou {erro}.
  function lerEntrada(e) {
    e = e || {};
    let modo = e.modo === 'viagens' ? 'viagens' : 'conta_km';
    if (modo === 'viagens') {
      let k = num(e.total_km);
      if (k == null || k < 0) return {erro: 'folha_erro_total'};
      return {modo, km: k, total_km: k, camioes: []};
    }
    let cs = [], tot = 0;
    for (let c of arr(e.camioes)) {
      let a = num(c.inicio), b = num(c.fim), mat = String(c.matricula || '').trim().toUpperCase();
      if (a == null && b == null && !mat) continue;
      if (a == null || a < 0) return {erro: 'folha_erro_inicio', a0: mat};
      if (b == null || b < 0) return {erro: 'folha_erro_leitura'};
      if (b < a) return {erro: 'folha_erro_menor', a0: km(b), a1: km(a)};
      cs.push({matricula: mat, inicio: a, fim: b});
      tot += b - a;
    }
    if (!cs.length) return {erro: 'folha_erro_leitura'};
    return {modo, km: tot, total_km: null, camioes: cs};
  }
  TC.previaFecho = function (documento, fim, entrada, agora) {
    let doc = ler(documento), a = alvoDoFecho(doc, fim, agora), E = lerEntrada(entrada);
    if (!a || E.erro || !(doc.perfil || {}).modelo_pagamento) return '';
    let k = contas(doc, a.P, a.c, agora, E.km);
    return t('folha_previa', km(E.km), eur(k.total));
  };
  TC.guardarFecho = function (documento, fim, f, confirmado, agora) {
    let doc = ler(documento), a = alvoDoFecho(doc, fim, agora), E = lerEntrada(f);
    if (!a) return erro('folha_erro_periodo');
    if (E.erro) return erro(E.erro, E.a0, E.a1);
    let P = a.P, c = a.c;
    if (!c && P.ini > agora) return erro('folha_erro_periodo');
    if (!confirmado) {
      let q = [];
      if (E.km > MUITOS_KM) q.push(t('folha_confirmar_muitos', km(E.km)));
      if (!c && inicioDia(agora) < P.fim) q.push(t('folha_confirmar_cedo', data(P.fim)));
      if (q.length) return JSON.stringify({confirmar: q.join(' ')});
    }
    let k = contas(doc, P, c, agora, E.km);
    let row = c || {id: uuid(), periodo_inicio: iso(P.ini), periodo_fim: P.fimIso, fechada_em: agora};
    Object.assign(row, {modo: E.modo, total_km: E.total_km, camioes: E.camioes, km: E.km, anexos: arr((f || {}).anexos),
      total: Math.round(k.total * 100) / 100, viagens: k.viagens, dias: k.dias});
    if (c) row.corrigida_em = agora; else folhas(doc).push(row);
    return comDados(doc, {aviso: t(c ? 'folha_corrigida_aviso' : 'folha_fechada_aviso', periodoTexto(P.ini, P.fim), eur(row.total))});
  };
  TC.apagarFecho = function (documento, fim) {
    let doc = ler(documento), c = fechoDe(doc, fim);
    if (!c) return JSON.stringify({dados: doc, anexos: [], aviso: ''});
    doc.folhas = arr(doc.folhas).filter(x => x !== c);
    return comDados(doc, {anexos: arr(c.anexos).map(x => x && x.id).filter(Boolean),
      aviso: t('aviso_folha_reaberta', periodoTexto(deIso(c.periodo_inicio) || deIso(c.periodo_fim), deIso(c.periodo_fim)))});
  };

  // ── Plano e cadeados ──
  // acesso(conta, agora): {ligado, aberto (tudo aberto), origem: sem_conta|gratis|experiencia|acabou|subscricao, ate, sub}.
  function acesso(conta, agora) {
    conta = conta && typeof conta === 'object' ? conta : {};
    if (conta.ligado !== true) return {ligado: false, aberto: false, origem: 'sem_conta', ate: null};
    let melhor = null;
    for (let s of arr(conta.subscricoes)) {
      if (!s || !['active', 'trialing'].includes(s.estado)) continue;
      let ate = s.ate == null ? null : msDe(s.ate);
      if (s.ate != null && (ate == null || ate <= agora)) continue;
      if (!melhor || (melhor.fim != null && (ate == null || ate > melhor.fim))) melhor = {s, fim: ate};
    }
    if (melhor) return {ligado: true, aberto: true, origem: 'subscricao', ate: melhor.fim, sub: melhor.s};
    let criada = msDe(conta.criadaEm);
    if (criada == null) return {ligado: true, aberto: false, origem: 'gratis', ate: null};
    let fim = criada + EXPERIENCIA * DIA;
    // um relógio muito atrás da criação da conta não conta como experiência
    if (agora >= criada - DIA && agora < fim) return {ligado: true, aberto: true, origem: 'experiencia', ate: fim};
    return {ligado: true, aberto: false, origem: 'acabou', ate: fim};
  }
  const urlPlanos = conta => PLANOS_URL + '?lingua=' + encodeURIComponent(lingua) +
    (conta && conta.email ? '&email=' + encodeURIComponent(conta.email) : '');

  TC.plano = function (documento, agora, conta) {
    let A = acesso(conta, agora), r = {texto: '', nota: t('planos_nota'), origem: A.origem, ate: null, url: urlPlanos(conta)};
    if (A.origem === 'subscricao') {
      let s = A.sub, nome = t('planos_' + (['motorista', 'autonomo', 'dupla', 'vitalicio'].includes(s.plano) ? s.plano : 'motorista'));
      r.texto = A.ate == null ? (s.plano === 'vitalicio' ? nome : nome) : nome + ' · ' + t(s.cancelar_no_fim ? 'planos_acaba' : 'planos_renova', data(A.ate));
      r.ate = A.ate == null ? null : new Date(A.ate).toISOString();
      r.nota = '';
    } else if (A.origem === 'experiencia') {
      r.texto = t('planos_experiencia', data(A.ate));
      r.ate = new Date(A.ate).toISOString();
    } else r.texto = t(A.origem === 'acabou' ? 'planos_gratis_acabou' : 'planos_gratis');
    return JSON.stringify(r);
  };

  // qualCadeado(tipo, formato): o que pede plano neste pedido ('mes', 'quinzena', 'excel') ou null.
  const qualCadeado = (tipo, formato) => PAGOS.includes(tipo) ? tipo : formato === 'excel' ? 'excel' : null;
  function cartaoCadeado(A, qual, conta) {
    if (!A.ligado) {
      return {titulo: t('cadeado_titulo_sem_conta'), resumo: t('cadeado_' + qual), texto: t('cadeado_sem_conta', EXPERIENCIA),
        botao: {texto: t('cadeado_criar_conta'), acao: 'conta'}};
    }
    return {titulo: t('cadeado_titulo'), resumo: t('cadeado_' + qual),
      texto: A.origem === 'acabou' ? t('cadeado_experiencia_acabou', data(A.ate)) : t('cadeado_sem_plano'),
      preco: t('cadeado_preco'), botao: {texto: t('cadeado_ver_planos'), acao: 'planos', url: urlPlanos(conta)}};
  }
  TC.cadeado = function (documento, chave, formato, agora, conta) {
    let q = qualCadeado(String(chave || '').split(':')[0], formato), A = acesso(conta, agora);
    if (!q || A.aberto) return 'null';
    return JSON.stringify(cartaoCadeado(A, q, conta));
  };

  // ── Os períodos dos relatórios: "<tipo>:<aaaa-mm-dd>" ("mes:aaaa-mm", "semana:aaaa-mm-dd:2" = duas semanas) ──
  function periodoDaChave(doc, chave, agora) {
    let s = String(chave || ''), i = s.indexOf(':'), tipo = i < 0 ? s : s.slice(0, i), resto = i < 0 ? '' : s.slice(i + 1);
    let partes = resto.split(':'), d0 = /^\d+$/.test(partes[0]) ? +partes[0] : msDe(/^\d{4}-\d\d$/.test(partes[0]) ? partes[0] + '-01' : partes[0]);
    if (d0 == null) d0 = agora;
    d0 = inicioDia(d0);
    let dd = new Date(d0), P;
    if (tipo === 'dia') P = {ini: d0, ate: somarDias(d0, 1)};
    else if (tipo === 'semana') { let w = inicioSemana(d0), n = partes[1] === '2' ? 2 : 1; P = {ini: w, ate: somarDias(w, 7 * n), duas: n === 2}; }
    else if (tipo === 'quinzena') {
      let q1 = dd.getDate() <= 15, ini = new Date(dd.getFullYear(), dd.getMonth(), q1 ? 1 : 16).getTime();
      P = {ini, ate: q1 ? new Date(dd.getFullYear(), dd.getMonth(), 16).getTime() : new Date(dd.getFullYear(), dd.getMonth() + 1, 1).getTime()};
    } else if (tipo === 'mes') P = {ini: new Date(dd.getFullYear(), dd.getMonth(), 1).getTime(), ate: new Date(dd.getFullYear(), dd.getMonth() + 1, 1).getTime()};
    else if (tipo === 'folha') { let F = periodoDoFim(doc, partes[0]) || periodoEm(doc.perfil || {}, d0); P = {ini: F.ini, ate: F.ate, folha: F}; }
    else return null;
    P.tipo = tipo;
    P.fimDia = somarDias(P.ate, -1);
    P.id = tipo + ':' + (tipo === 'mes' ? iso(P.ini).slice(0, 7) : tipo === 'folha' ? iso(P.fimDia) : iso(P.ini)) + (P.duas ? ':2' : '');
    return P;
  }
  function periodosDoTipo(doc, tipo, agora) {
    let out = [], hoje = inicioDia(agora), add = (id, texto) => out.push([id, texto]);
    if (tipo === 'dia') for (let n = 0; n < 14; n++) {
      let d = somarDias(hoje, -n), dt = diaSemana(d) + ' ' + data(d);
      add('dia:' + iso(d), n === 0 ? t('exportar_hoje', dt) : n === 1 ? t('exportar_ontem', dt) : dt);
    }
    if (tipo === 'semana') {
      let w = inicioSemana(agora);
      for (let n = 0; n < 8; n++) {
        let s = somarDias(w, -7 * n), f = somarDias(s, 6), txt = t('relatorio_semana_de', dataCurta(s), dataCurta(f));
        add('semana:' + iso(s), n === 0 ? t('exportar_esta_semana', txt) : n === 1 ? t('exportar_semana_passada', txt) : txt);
        if (n === 0) add('semana:' + iso(somarDias(s, -7)) + ':2', t('exportar_estas_semanas', dataCurta(somarDias(s, -7)), dataCurta(f)));
      }
    }
    if (tipo === 'quinzena') {
      let P = periodoDaChave(doc, 'quinzena:' + iso(agora), agora);
      for (let n = 0; n < 6; n++) {
        let txt = t('relatorio_periodo_quinzena', dataCurta(P.ini), dataCurta(P.fimDia), new Date(P.ini).getFullYear());
        add(P.id, n === 0 ? t('exportar_atual', txt) : n === 1 ? t('exportar_anterior', txt) : txt);
        P = periodoDaChave(doc, 'quinzena:' + iso(somarDias(P.ini, -1)), agora);
      }
    }
    if (tipo === 'mes') for (let n = 0; n < 12; n++) {
      let m = new Date(new Date(agora).getFullYear(), new Date(agora).getMonth() - n, 1).getTime(), txt = t('relatorio_mes', mesNome(m), new Date(m).getFullYear());
      add('mes:' + iso(m).slice(0, 7), n === 0 ? t('exportar_atual', txt) : txt);
    }
    if (tipo === 'folha') {
      let P = periodoEm(doc.perfil || {}, agora), vistos = {};
      if (!fechoDe(doc, P.fimIso)) { add('folha:' + P.fimIso, t('relatorio_folha_aberta', periodoTexto(P.ini, P.fim))); vistos[P.fimIso] = 1; }
      for (let f of arr(doc.folhas).filter(x => x && deIso(x.periodo_fim) != null).sort((a, b) => deIso(b.periodo_fim) - deIso(a.periodo_fim))) {
        if (vistos[f.periodo_fim]) continue;
        vistos[f.periodo_fim] = 1;
        add('folha:' + f.periodo_fim, periodoTexto(deIso(f.periodo_inicio) || deIso(f.periodo_fim), deIso(f.periodo_fim)));
      }
    }
    return out;
  }

  TC.janelaExportar = function (documento, agora, conta) {
    let doc = ler(documento), A = acesso(conta, agora);
    let tipos = ['dia', 'semana', 'quinzena', 'mes', 'folha'].map(tp => ({tipo: tp, nome: t(tp === 'folha' ? 'exportar_folha' : 'exportar_tipo_' + tp),
      cadeado: PAGOS.includes(tp) && !A.aberto, periodos: periodosDoTipo(doc, tp, agora)})).filter(x => x.periodos.length);
    let plano = A.origem === 'experiencia' ? t('cadeado_experiencia', data(A.ate)) : A.aberto ? '' : t('exportar_nota_gratis');
    return JSON.stringify({titulo: t('exportar_titulo'), plano, nota: t('exportar_nota'), qual: t('exportar_qual'), tipos,
      formatos: [
        {formato: 'pdf', titulo: t('exportar_pdf'), nota: t('exportar_pdf_nota'), cadeado: false},
        {formato: 'pdf_pessoal', titulo: t('exportar_pdf_pessoal'), nota: t('exportar_pdf_pessoal_nota'), cadeado: false},
        {formato: 'excel', titulo: t('exportar_excel'), nota: t('exportar_excel_nota'), cadeado: !A.aberto}],
      aFazer: t('exportar_a_fazer'), falhou: t('exportar_falhou'), partilhar: t('exportar_partilhar'), guardar: t('exportar_guardar'),
      fechar: t('exportar_fechar')});
  };

  // ── O relatório: secções de tabelas, as mesmas para o PDF e para a folha de cálculo ──
  // Uma célula é texto, ou {t: texto, v: valor, k: 'dur'|'eur'|'km'|'n'|'data'} (o valor vai tipado para a folha de cálculo).
  const cDur = ms => ({t: dur(ms), v: ms, k: 'dur'});
  const cEur = x => ({t: eur(x), v: x, k: 'eur'});
  const cKm = x => ({t: km(x), v: Math.round(x), k: 'km'});
  const cN = x => ({t: String(x), v: x, k: 'n'});
  const cData = ms => ({t: data(ms), v: ms, k: 'data'});
  const cDia = ms => ({t: diaSemana(ms) + ' ' + data(ms), v: ms, k: 'data'});
  const texto = c => c == null ? '' : typeof c === 'object' ? c.t : String(c);

  function seccaoRegistos(doc, P, ate, pessoal) {
    let lt = linhaTempo(registos(doc), ate).filter(a => a.fim > P.ini && a.ini < P.ate && a.tipo !== 'descanso');
    let porId = {};
    for (let r of registos(doc)) if (r && r.id) porId[r.id] = r;
    let linhas = lt.map(a => {
      let r = porId[a.id] || {}, l = [hora(Math.max(a.ini, P.ini)), a.aberto ? t('relatorio_a_decorrer') : hora(Math.min(a.fim, P.ate)), t('tipo_' + a.tipo),
        cDur(Math.min(a.fim, P.ate) - Math.max(a.ini, P.ini)), r.local || ''];
      if (pessoal) l.push(r.nota || '');
      return l;
    });
    let col = [t('relatorio_col_inicio'), t('relatorio_col_fim'), t('relatorio_col_tipo'), t('relatorio_col_duracao'), t('relatorio_col_onde')];
    if (pessoal) col.push(t('relatorio_col_nota'));
    return {titulo: t('relatorio_registos'), colunas: col, larguras: pessoal ? [1, 1, 2, 1.1, 2.2, 2] : [1, 1, 2, 1.1, 3], linhas, vazio: t('relatorio_sem_tempos')};
  }
  function seccaoTempos(doc, P, ate) {
    let lt = linhaTempo(registos(doc), ate), dias = {}, tot = {c: 0, o: 0, d: 0, p: 0};
    for (let a of lt) {
      if (a.tipo === 'descanso' || a.fim <= P.ini || a.ini >= P.ate) continue;
      for (let x = Math.max(a.ini, P.ini); x < Math.min(a.fim, P.ate);) {
        let d0 = inicioDia(x), y = Math.min(a.fim, P.ate, somarDias(d0, 1)), k = iso(d0);
        let D = dias[k] || (dias[k] = {d0, ini: null, fim: null, c: 0, o: 0, d: 0, p: 0});
        let L = y - x;
        if (a.tipo === 'conducao') D.c += L; else if (a.tipo === 'outro_trabalho') D.o += L; else if (a.tipo === 'disponibilidade') D.d += L;
        else if (a.tipo === 'pausa') D.p += L;
        if (a.tipo !== 'repouso' && a.tipo !== 'pausa') { if (D.ini == null) D.ini = x; D.fim = y; }
        x = y;
      }
    }
    let linhas = Object.keys(dias).sort().map(k => dias[k]).filter(D => D.ini != null).map(D => {
      tot.c += D.c; tot.o += D.o; tot.d += D.d; tot.p += D.p;
      return [cDia(D.d0), hora(D.ini), hora(D.fim), cDur(D.c), cDur(D.c + D.o), cDur(D.d), cDur(D.p)];
    });
    return {titulo: t('relatorio_tempos'), nota: t('relatorio_tempos_nota'),
      colunas: [t('relatorio_col_dia'), t('relatorio_col_inicio'), t('relatorio_col_fim'), t('tipo_conducao'), t('relatorio_col_trabalho'), t('tipo_disponibilidade'), t('tipo_pausa')],
      larguras: [2, 1, 1, 1.2, 1.2, 1.4, 1], linhas, vazio: t('relatorio_sem_tempos'),
      total: linhas.length ? [t('relatorio_total'), '', '', cDur(tot.c), cDur(tot.c + tot.o), cDur(tot.d), cDur(tot.p)] : null, soma: tot};
  }
  const TIPO_REPOUSO = {regular: 'relatorio_rep_regular', reduzido: 'relatorio_rep_reduzido', fracionado: 'relatorio_rep_fracionado', equipa: 'relatorio_rep_equipa'};
  function seccaoRepousos(A, P) {
    let linhas = A.jornadas.filter(j => j.repouso && j.repouso.ini < P.ate && j.repouso.fim > P.ini).map(j => {
      let r = j.repouso, tp = r.tipo === 'semanal' ? (r.dur >= 45 * H ? 'relatorio_rep_semanal' : 'relatorio_rep_semanal_reduzido') : TIPO_REPOUSO[r.tipo];
      return [dataCurta(r.ini) + ' ' + hora(r.ini), r.aberto ? t('relatorio_a_decorrer') : dataCurta(r.fim) + ' ' + hora(r.fim), cDur(r.dur), t(tp)];
    });
    return {titulo: t('relatorio_repousos'), nota: t('relatorio_repousos_nota'),
      colunas: [t('relatorio_col_inicio'), t('relatorio_col_fim'), t('relatorio_col_duracao'), t('relatorio_col_tipo')],
      larguras: [1.4, 1.4, 1, 2], linhas, vazio: t('relatorio_sem_repousos')};
  }
  function seccaoDias(A, P) {
    let linhas = A.jornadas.filter(j => j.conducao > 0 && j.ini < P.ate && (j.fim == null ? A.agora : j.fim) > P.ini).map(j => {
      let lim = j.alargada && j.alargada <= 2 ? 10 * H : 9 * H;
      let est = j.conducao > lim ? t('relatorio_dia_acima') : j.alargada ? t('relatorio_dia_alargado', j.alargada) : t('relatorio_dia_ok');
      return [cDia(inicioDia(j.ini)), hora(j.ini), cDur(j.conducao), cDur(lim), est];
    });
    return {titulo: t('relatorio_dias'), nota: t('relatorio_dias_nota'),
      colunas: [t('relatorio_col_dia'), t('relatorio_col_inicio'), t('tipo_conducao'), t('relatorio_col_limite'), t('relatorio_col_estado')],
      larguras: [2, 1, 1.2, 1, 2.4], linhas, vazio: t('relatorio_sem_dias')};
  }
  function seccaoViagens(doc, P) {
    let tot = 0;
    let linhas = viagensEm(doc, P.ini, P.ate).map(v => {
      let k = kmDaViagem(v);
      tot += k.km;
      let rota = [v.origem, v.destino].filter(Boolean).join(' → ') + (v.regresso ? ' → ' + v.regresso : '');
      let fim = v.estado === 'terminada';
      return [cData(viagemMs(v)), rota, v.matricula_trator || '', k.previstos ? {t: km(k.km) + ' *', v: Math.round(k.km), k: 'km'} : cKm(k.km),
        t(fim ? 'relatorio_terminada' : 'relatorio_a_decorrer')];
    });
    return {titulo: t('relatorio_viagens'), colunas: [t('relatorio_col_data'), t('relatorio_col_rota'), t('relatorio_col_camiao'), t('relatorio_col_km'), t('relatorio_col_estado')],
      larguras: [1.2, 4, 1.3, 1.1, 1.3], linhas, vazio: t('relatorio_sem_viagens'),
      total: linhas.length ? [t('relatorio_total'), '', '', cKm(tot), ''] : null, soma: tot};
  }
  const BOLSO = ['eu', 'pessoal'];   // pago_por dos gastos: 'eu' | 'empresa' | 'pessoal'
  const PAGO_POR = {eu: 'gasto_do_bolso', empresa: 'gasto_da_empresa', pessoal: 'gasto_pessoal'};
  function seccaoDespesas(doc, P, pessoal) {
    let porMoeda = {}, bolso = 0;
    // o PDF para a empresa deixa de fora as despesas pessoais
    let gs = arr(doc.gastos).filter(g => g && msDe(g.data) != null && msDe(g.data) >= P.ini && msDe(g.data) < P.ate && (pessoal || g.pago_por !== 'pessoal'))
      .sort((a, b) => msDe(a.data) - msDe(b.data));
    let linhas = gs.map(g => {
      let v = num(g.valor) || 0, moeda = g.moeda || 'EUR';
      porMoeda[moeda] = (porMoeda[moeda] || 0) + v;
      if (moeda === 'EUR' && BOLSO.includes(String(g.pago_por || '').toLowerCase())) bolso += v;
      let oque = g.tipo === 'abastecimento'
        ? [t('relatorio_abastecimento'), num(g.litros_a) != null ? numero(num(g.litros_a) + (num(g.litros_b) || 0), 2) + ' L' : ''].filter(Boolean).join(' · ')
        : g.descricao || (g.categoria ? t('categoria_' + g.categoria) : t('relatorio_despesa'));
      return [cData(msDe(g.data)), oque, [g.restaurante, g.local, g.pais].filter(Boolean).join(', '),
        moeda === 'EUR' ? cEur(v) : {t: numero(v, 2) + ' ' + moeda, v, k: 'n'}, PAGO_POR[g.pago_por] ? t(PAGO_POR[g.pago_por]) : '', cN(arr(g.anexos).length)];
    });
    let total = null, ms = Object.keys(porMoeda);
    if (linhas.length) total = [t('relatorio_total'), '', '', ms.length === 1 && ms[0] === 'EUR' ? cEur(porMoeda.EUR) : ms.map(m => numero(porMoeda[m], 2) + ' ' + m).join(' + '), '', ''];
    let S = {titulo: t('relatorio_gastos'), colunas: [t('relatorio_col_data'), t('relatorio_col_o_que'), t('relatorio_col_onde'), t('relatorio_col_valor'), t('relatorio_col_pago'), t('relatorio_col_fotos')],
      larguras: [1.1, 2.6, 2.4, 1.3, 1.2, 0.7], linhas, vazio: t('relatorio_sem_gastos'), total, soma: porMoeda.EUR || 0};
    if (pessoal && linhas.length) S.extra = [t('relatorio_total_eur_bolso'), '', '', cEur(bolso), '', ''];
    return S;
  }
  function seccaoAReceber(doc) {
    let linhas = arr(doc.fretes).filter(f => f && f.estado !== 'pago').map(f => [f.cliente || '', msDe(f.data) != null ? cData(msDe(f.data)) : '',
      (f.moeda || 'EUR') === 'EUR' ? cEur(num(f.valor) || 0) : {t: numero(num(f.valor) || 0, 2) + ' ' + f.moeda, v: num(f.valor) || 0, k: 'n'},
      msDe(f.vencimento) != null ? cData(msDe(f.vencimento)) : '', f.estado || '']);
    return {titulo: t('relatorio_clientes'), nota: t('relatorio_clientes_nota'),
      colunas: [t('relatorio_col_cliente'), t('relatorio_col_data'), t('relatorio_col_valor'), t('relatorio_col_ate'), t('relatorio_col_estado')],
      larguras: [2.5, 1.2, 1.3, 1.2, 1.5], linhas, vazio: t('relatorio_sem_a_receber')};
  }
  function seccaoFolha(doc, F, agora) {
    let c = fechoDe(doc, F.fimIso), k = contas(doc, F, c, agora);
    let linhas = k.linhas.map(l => [l.rotulo, l.detalhe, l.valor.indexOf('€') >= 0 ? {t: l.valor, v: num(l.valor.replace('€', '')), k: 'eur'} : l.valor]);
    let nota = (c ? t('folha_fechada_em', data(c.fechada_em || agora)) : t('folha_simulacao')) + (k.avisos.length ? ' ' + k.avisos.join(' ') : '');
    if (c && arr(c.camioes).length) for (let x of c.camioes) linhas.push([t('relatorio_conta_km_folha', x.matricula || '—'), km(x.inicio) + ' → ' + km(x.fim), cKm(x.fim - x.inicio)]);
    return {titulo: t('relatorio_folha_curta'), nota, colunas: [t('relatorio_col_o_que'), t('relatorio_col_de_que'), t('relatorio_col_valor')],
      larguras: [2, 3, 1.3], linhas, vazio: t('folha_sem_modelo'),
      total: (doc.perfil || {}).modelo_pagamento ? [t(c ? 'relatorio_total' : 'relatorio_total_simulado'), '', cEur(k.total)] : null};
  }

  // fichasDoPeriodo(doc, P, abertas): as fichas dos anexos das linhas do período: [{ficha, de, quando}].
  const ORIGEM = {gastos: ['relatorio_despesa', 'despesas'], viagens: ['relatorio_viagem', null], folhas: ['relatorio_folha_curta', null],
    fretes: ['relatorio_frete', 'a_receber'], compras: ['relatorio_compra', null], documentos_viagem: ['relatorio_viagem', null]};
  function fichasDoPeriodo(doc, P, abertas) {
    let out = [], vistos = {};
    for (let nome of Object.keys(doc)) {
      if (!Array.isArray(doc[nome]) || nome === 'registos') continue;
      let o = ORIGEM[nome] || ['relatorio_anexo', null];
      if (o[1] && !abertas.includes(o[1])) continue;
      for (let r of doc[nome]) {
        if (!r || typeof r !== 'object' || !Array.isArray(r.anexos)) continue;
        let q = msDe(r.data != null ? r.data : r.partida != null ? r.partida : r.periodo_fim != null ? r.periodo_fim : r.quando);
        if (q == null || q < P.ini || q >= P.ate) continue;
        for (let f of r.anexos) if (f && f.id && !vistos[f.id]) { vistos[f.id] = 1; out.push({ficha: f, de: t(o[0]) + ' · ' + data(q), quando: q}); }
      }
    }
    return out.sort((a, b) => a.quando - b.quando);
  }
  const eFoto = f => /^image\//.test(String(f.tipo || ''));

  // relatorio(doc, chave, formato, agora, conta): o modelo do relatório, ou {erro}.
  function relatorio(doc, chave, formato, agora, conta) {
    let P = periodoDaChave(doc, chave, agora);
    if (!P) return {erro: t('exportar_falhou')};
    let A0 = acesso(conta, agora);
    if (qualCadeado(P.tipo, formato) && !A0.aberto) return {erro: t('cadeado_titulo')};
    let abertas = A0.aberto ? FECHADAS.slice() : [], pessoal = formato === 'pdf_pessoal', p = doc.perfil || {};
    let ate = Math.min(P.ate, agora), A = analisar(doc, ate, null, null, somarDias(P.ini, -14));
    let rotPer = P.tipo === 'dia' ? diaSemana(P.ini) + ' ' + data(P.ini) : periodoTexto(P.ini, P.fimDia);
    let titulo = t(P.tipo === 'dia' ? 'relatorio_titulo_dia' : P.tipo === 'semana' ? (P.duas ? 'relatorio_duas_semanas' : 'relatorio_titulo_semana')
      : P.tipo === 'quinzena' ? 'relatorio_titulo_quinzena' : P.tipo === 'folha' ? 'relatorio_folha' : 'relatorio_titulo', rotPer);
    if (P.tipo === 'mes') titulo = t('relatorio_titulo', t('relatorio_mes', mesNome(P.ini), new Date(P.ini).getFullYear()));
    if (pessoal) titulo = t('relatorio_pessoal_titulo', titulo);
    let S = [];
    if (P.tipo === 'folha') S.push(seccaoFolha(doc, P.folha, agora));
    let tempos = seccaoTempos(doc, P, ate);
    S.push(P.tipo === 'dia' ? seccaoRegistos(doc, P, ate, pessoal) : tempos);
    S.push(seccaoRepousos(A, P));
    if (abertas.includes('conducao_dias')) S.push(seccaoDias(A, P));
    let viagens = seccaoViagens(doc, P);
    S.push(viagens);
    let desp = null;
    if (abertas.includes('despesas')) S.push(desp = seccaoDespesas(doc, P, pessoal));
    if (abertas.includes('a_receber') && p.autonomo === true) S.push(seccaoAReceber(doc));
    if (P.tipo === 'mes' && p.modelo_pagamento) S.push(seccaoFolha(doc, periodoEm(p, P.fimDia), agora));
    if (abertas.includes('resumo')) {
      let dias = diasComTrabalho(doc, P.ini, P.ate, agora).length;
      let linhas = [[t('tipo_conducao'), cDur(tempos.soma.c)], [t('relatorio_col_trabalho'), cDur(tempos.soma.c + tempos.soma.o)],
        [t('tipo_disponibilidade'), cDur(tempos.soma.d)], [t('relatorio_dias_curto'), cN(dias)], [t('relatorio_viagens'), cN(viagens.linhas.length)],
        [t('relatorio_col_km'), cKm(viagens.soma)]];
      if (desp) linhas.push([t('relatorio_gastos'), cEur(desp.soma)]);
      S.unshift({titulo: t('relatorio_resumo'), colunas: [t('relatorio_col_o_que'), t('relatorio_col_valor')], larguras: [3, 2], linhas, vazio: ''});
    }
    let fichas = fichasDoPeriodo(doc, P, abertas);
    let fora = fichas.filter(f => !eFoto(f.ficha));
    if (fora.length) S.push({titulo: t('relatorio_ficheiros_fora'), nota: t('relatorio_ficheiros_fora_nota'),
      colunas: [t('relatorio_col_ficheiro'), t('relatorio_col_de_que')], larguras: [3, 2], linhas: fora.map(f => [f.ficha.nome || f.ficha.id, f.de]), vazio: ''});
    let faltam = FECHADAS.filter(x => !abertas.includes(x) && (x !== 'a_receber' || p.autonomo === true));
    let sub = [p.nome || '', rotPer].filter(Boolean).join(' · ');
    let rodape = t('relatorio_rodape', data(agora) + ' ' + hora(agora)) + ' · ' +
      (conta && conta.ligado === true ? t('rodape_nuvem', conta.email || '') : t('rodape_local'));
    if (registos(doc).some(r => r && r.origem === 'tacografo')) rodape += ' · ' + t('rodape_tacografo');
    return {P, titulo, sub, seccoes: S, fotos: formato === 'excel' ? [] : fichas.filter(f => eFoto(f.ficha)),
      aviso: faltam.length ? t('cadeado_simulado', faltam.map(x => t('cadeado_' + x).toLowerCase()).join(', ')) : '', rodape,
      nome: 'welvoto-' + (pessoal ? t('relatorio_pessoal_ficheiro') + '-' : '') + P.tipo + '-' + iso(P.ini)};
  }

  TC.fotosDoExportar = function (documento, chave, formato, agora, conta) {
    if (formato === 'excel') return '[]';
    let R = relatorio(ler(documento), chave, formato, agora, conta);
    return JSON.stringify(R.erro ? [] : R.fotos.slice(0, 60).map(f => ({id: f.ficha.id})));
  };

  // ── Bytes: base64, texto em WinAnsi (as fontes base do PDF) e UTF-8 ──
  const B64 = 'ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/';
  function emBase64(s) {
    let out = [], i = 0;
    for (; i + 2 < s.length; i += 3) {
      let n = (s.charCodeAt(i) << 16) | (s.charCodeAt(i + 1) << 8) | s.charCodeAt(i + 2);
      out.push(B64[n >> 18 & 63] + B64[n >> 12 & 63] + B64[n >> 6 & 63] + B64[n & 63]);
    }
    if (i < s.length) {
      let n = s.charCodeAt(i) << 16 | (i + 1 < s.length ? s.charCodeAt(i + 1) << 8 : 0);
      out.push(B64[n >> 18 & 63] + B64[n >> 12 & 63] + (i + 1 < s.length ? B64[n >> 6 & 63] : '=') + '=');
    }
    return out.join('');
  }
  const utf8 = s => unescape(encodeURIComponent(s));
  const CP1252 = {'€': 128, '‚': 130, 'ƒ': 131, '„': 132, '…': 133, '†': 134, '‡': 135, 'ˆ': 136, '‰': 137, 'Š': 138, '‹': 139, 'Œ': 140,
    'Ž': 142, '‘': 145, '’': 146, '“': 147, '”': 148, '•': 149, '–': 150, '—': 151, '˜': 152, '™': 153, 'š': 154, '›': 155, 'œ': 156, 'ž': 158, 'Ÿ': 159};
  const TRANSLIT = {'Ł': 'L', 'ł': 'l', 'Đ': 'D', 'đ': 'd', 'ı': 'i', 'Ħ': 'H', 'ħ': 'h'};
  function base(c) { if (TRANSLIT[c]) return TRANSLIT[c]; try { let b = c.normalize('NFD')[0]; return b.charCodeAt(0) < 128 ? b : null; } catch (e) { return null; } }
  function winAnsi(s) {
    let out = '';
    s = String(s);
    for (let i = 0; i < s.length; i++) {
      let c = s[i], k = c.charCodeAt(0);
      if (k >= 32 && k < 127 || k >= 160 && k < 256) out += c;
      else if (CP1252[c]) out += String.fromCharCode(CP1252[c]);
      else if (c === '→') out += '->';
      else if (c === '\u202f' || c === '\t') out += ' ';
      else if (k >= 32) out += base(c) || '?';
    }
    return out;
  }
  // larguras da Helvetica e da Helvetica-Bold (1/1000 do corpo), de 32 a 126
  const HELV = [278,278,355,556,556,889,667,191,333,333,389,584,278,333,278,278,556,556,556,556,556,556,556,556,556,556,278,278,584,584,584,556,
    1015,667,667,722,722,667,611,778,722,278,500,667,556,833,722,778,667,778,722,667,611,722,667,944,667,667,611,278,278,278,469,556,333,
    556,556,500,556,556,278,556,556,222,222,500,222,833,556,556,556,556,333,500,278,556,500,722,500,500,500,334,260,334,584];
  const HELVB = [278,333,474,556,556,889,722,238,333,333,389,584,278,333,278,278,556,556,556,556,556,556,556,556,556,556,333,333,584,584,584,611,
    975,722,722,722,722,667,611,778,722,278,556,722,611,833,722,778,667,778,722,667,611,722,667,944,667,667,611,333,278,333,584,556,333,
    556,611,556,611,556,333,611,611,278,278,556,278,889,611,611,611,611,389,556,333,611,556,778,556,556,500,389,280,389,584];
  function largura(s, negrito, corpo) {
    let tab = negrito ? HELVB : HELV, w = 0;
    for (let i = 0; i < s.length; i++) {
      let k = s.charCodeAt(i);
      if (k >= 32 && k < 127) w += tab[k - 32];
      else if (k === 128 || k === 150) w += 556; else if (k === 133 || k === 151) w += 1000; else if (k === 183 || k === 160) w += 278;
      else if (k >= 192) { let b = base(String.fromCharCode(k)); w += b ? tab[b.charCodeAt(0) - 32] : 556; } else w += 500;
    }
    return w * corpo / 1000;
  }
  // partir(texto, largura, negrito, corpo, max): as linhas (em WinAnsi) que cabem; a última leva "…" se cortada.
  function partir(s, w, negrito, corpo, max) {
    let palavras = winAnsi(s).split(' '), linhas = [], cur = '';
    for (let p of palavras) {
      let x = cur ? cur + ' ' + p : p;
      if (largura(x, negrito, corpo) <= w) { cur = x; continue; }
      if (cur) linhas.push(cur);
      cur = p;
      while (largura(cur, negrito, corpo) > w && cur.length > 1) {
        let n = cur.length;
        while (n > 1 && largura(cur.slice(0, n), negrito, corpo) > w) n--;
        linhas.push(cur.slice(0, n));
        cur = cur.slice(n);
      }
    }
    if (cur || !linhas.length) linhas.push(cur);
    if (linhas.length > max) {
      linhas = linhas.slice(0, max);
      let u = linhas[max - 1];
      while (u && largura(u + '\u0085', negrito, corpo) > w) u = u.slice(0, -1);
      linhas[max - 1] = u + '\u0085';
    }
    return linhas;
  }
  const esc = s => s.replace(/\\/g, '\\\\').replace(/\(/g, '\\(').replace(/\)/g, '\\)');
  const f2 = x => (Math.round(x * 100) / 100).toString();

  // ── PDF 1.4, A4, fontes base; as fotos entram como JPEG (DCTDecode) pelas partes {foto: id} ──
  function fazerPdf(R, pedido) {
    const LW = 595.28, LH = 841.89, M = 40, W = LW - 2 * M, BAIXO = 48;
    let paginas = [], pg = null, y = 0, imagens = [];
    let nova = () => { pg = {ops: [], imgs: []}; paginas.push(pg); y = LH - M; };
    let cabe = h => { if (!pg || y - h < BAIXO) { nova(); return false; } return true; };
    let txt = (x, yy, s, negrito, corpo, cinza) => pg.ops.push((cinza != null ? f2(cinza) + ' g ' : '') + 'BT /' + (negrito ? 'F2' : 'F1') + ' ' + corpo + ' Tf ' +
      f2(x) + ' ' + f2(yy) + ' Td (' + esc(s) + ') Tj ET' + (cinza != null ? ' 0 g' : ''));
    let paragrafo = (s, negrito, corpo, cinza, antes) => {
      for (let l of partir(s, W, negrito, corpo, 40)) { cabe(corpo * 1.35); y -= corpo * 1.35; txt(M, y, l, negrito, corpo, cinza); }
      y -= antes || 0;
    };
    nova();
    paragrafo(R.titulo, true, 16, null, 2);
    if (R.sub) paragrafo(R.sub, false, 10, 0.35, 4);
    if (R.aviso) paragrafo(R.aviso, false, 8.5, 0.45, 4);
    for (let S of R.seccoes) {
      let soma = S.larguras.reduce((a, b) => a + b, 0), xs = [], x = M;
      for (let w of S.larguras) { xs.push({x, w: w / soma * W}); x += w / soma * W; }
      let cabecalho = () => {
        cabe(14); pg.ops.push('0.92 g ' + f2(M) + ' ' + f2(y - 13) + ' ' + f2(W) + ' 13 re f 0 g');
        S.colunas.forEach((c, i) => txt(xs[i].x + 2, y - 9.5, partir(c, xs[i].w - 4, true, 7.5, 1)[0], true, 7.5));
        y -= 13;
      };
      let linha = (l, negrito) => {
        let cel = l.map((c, i) => partir(texto(c), xs[i].w - 4, negrito, 8, 3)), n = Math.max.apply(null, cel.map(c => c.length)), h = n * 10 + 3;
        if (!cabe(h)) cabecalho();
        cel.forEach((ls, i) => ls.forEach((s, j) => {
          let dx = l[i] && typeof l[i] === 'object' && l[i].k !== 'data' ? xs[i].w - 2 - largura(s, negrito, 8) : 2;
          txt(xs[i].x + dx, y - 9 - j * 10, s, negrito, 8);
        }));
        y -= h;
        pg.ops.push('0.85 G 0.4 w ' + f2(M) + ' ' + f2(y) + ' m ' + f2(M + W) + ' ' + f2(y) + ' l S');
      };
      cabe(60); y -= 10;
      paragrafo(S.titulo, true, 12, null, 1);
      if (S.nota) paragrafo(S.nota, false, 8, 0.4, 2);
      if (!S.linhas.length) { paragrafo(S.vazio, false, 9, 0.4, 2); continue; }
      cabecalho();
      for (let l of S.linhas) linha(l, false);
      if (S.total) linha(S.total, true);
      if (S.extra) linha(S.extra, true);
    }
    let fotos = R.fotos.filter(f => pedido && pedido[f.ficha.id] && num(pedido[f.ficha.id].tamanho) > 0);
    if (fotos.length) {
      cabe(60); y -= 10;
      paragrafo(t('relatorio_anexos'), true, 12, null, 4);
      for (let f of fotos) {
        let info = pedido[f.ficha.id], lw = num(info.largura) || 1, lh = num(info.altura) || 1;
        let e = Math.min(W / lw, 330 / lh), w = lw * e, h = lh * e;
        cabe(h + 24);
        let nome = 'Im' + (imagens.length + 1);
        imagens.push({nome, id: f.ficha.id, largura: Math.round(lw), altura: Math.round(lh), tamanho: Math.round(num(info.tamanho))});
        pg.imgs.push(imagens.length - 1);
        y -= h;
        pg.ops.push('q ' + f2(w) + ' 0 0 ' + f2(h) + ' ' + f2(M) + ' ' + f2(y) + ' cm /' + nome + ' Do Q');
        y -= 11;
        txt(M, y, partir(f.de + ' · ' + (f.ficha.nome || ''), W, false, 8, 1)[0], false, 8, 0.35);
        y -= 10;
      }
    }
    // os objetos: 1 catálogo, 2 páginas, 3 e 4 fontes, 5 informação, as imagens, e por página a página e o conteúdo
    let partes = [], pos = 0, bocado = '', offs = [];
    let por = s => { bocado += s; pos += s.length; };
    let largar = () => { if (bocado) partes.push({b: emBase64(bocado)}); bocado = ''; };
    let obj = (n, corpo) => { offs[n] = pos; por(n + ' 0 obj\n' + corpo + '\nendobj\n'); };
    let nImg = 6, nPag = 6 + imagens.length, total = nPag + 2 * paginas.length;
    por('%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n');
    obj(1, '<< /Type /Catalog /Pages 2 0 R >>');
    obj(2, '<< /Type /Pages /Count ' + paginas.length + ' /Kids [' + paginas.map((p, i) => (nPag + 2 * i) + ' 0 R').join(' ') + '] >>');
    obj(3, '<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>');
    obj(4, '<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>');
    obj(5, '<< /Title (' + esc(winAnsi(R.titulo)) + ') /Producer (WelvoTo) /Creator (WelvoTo) >>');
    imagens.forEach((im, i) => {
      offs[nImg + i] = pos;
      por((nImg + i) + ' 0 obj\n<< /Type /XObject /Subtype /Image /Width ' + im.largura + ' /Height ' + im.altura +
        ' /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length ' + im.tamanho + ' >>\nstream\n');
      largar();
      partes.push({foto: im.id});
      pos += im.tamanho;
      por('\nendstream\nendobj\n');
    });
    paginas.forEach((p, i) => {
      let rodape = 'BT /F1 7 Tf 0.45 g ' + f2(M) + ' 28 Td (' + esc(partir(R.rodape, W - 80, false, 7, 1)[0]) + ') Tj ET';
      let pagTxt = winAnsi(t('relatorio_pagina', i + 1, paginas.length));
      rodape += ' BT /F1 7 Tf ' + f2(LW - M - largura(pagTxt, false, 7)) + ' 28 Td (' + esc(pagTxt) + ') Tj ET 0 g';
      let conteudo = p.ops.join('\n') + '\n' + rodape + '\n';
      let xo = p.imgs.length ? ' /XObject << ' + p.imgs.map(k => '/' + imagens[k].nome + ' ' + (nImg + k) + ' 0 R').join(' ') + ' >>' : '';
      obj(nPag + 2 * i, '<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ' + LW + ' ' + LH + '] /Resources << /Font << /F1 3 0 R /F2 4 0 R >>' + xo +
        ' >> /Contents ' + (nPag + 2 * i + 1) + ' 0 R >>');
      obj(nPag + 2 * i + 1, '<< /Length ' + conteudo.length + ' >>\nstream\n' + conteudo + 'endstream');
    });
    let xref = pos, tab = 'xref\n0 ' + total + '\n0000000000 65535 f \n';
    for (let n = 1; n < total; n++) tab += String(offs[n]).padStart(10, '0') + ' 00000 n \n';
    por(tab + 'trailer\n<< /Size ' + total + ' /Root 1 0 R /Info 5 0 R >>\nstartxref\n' + xref + '\n%%EOF\n');
    largar();
    return partes;
  }

  // ── Folha de cálculo: XML Spreadsheet 2003 (abre no Excel e no LibreOffice), uma folha por secção ──
  function fazerFolhaDeCalculo(R) {
    let x = s => String(s).replace(/[\u0000-\u0008\u000b\u000c\u000e-\u001f]/g, '').replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/"/g, '&quot;');
    let celula = (c, estilo) => {
      let st = estilo ? ' ss:StyleID="' + estilo + '"' : '';
      if (c && typeof c === 'object' && typeof c.v === 'number' && isFinite(c.v)) {
        if (c.k === 'data') {
          let d = new Date(c.v);
          return '<Cell ss:StyleID="' + (estilo === 'tot' ? 'tot' : 'data') + '"><Data ss:Type="DateTime">' + iso(c.v) + 'T' + p2(d.getHours()) + ':' + p2(d.getMinutes()) + ':00.000</Data></Cell>';
        }
        let v = c.k === 'dur' ? c.v / DIA : c.v, e = {dur: 'dur', eur: 'eur', km: 'int', n: 'num'}[c.k] || 'num';
        return '<Cell ss:StyleID="' + (estilo === 'tot' ? e + 'T' : e) + '"><Data ss:Type="Number">' + (Math.round(v * 1e9) / 1e9) + '</Data></Cell>';
      }
      return '<Cell' + st + '><Data ss:Type="String">' + x(texto(c)) + '</Data></Cell>';
    };
    let linha = (l, estilo) => '<Row>' + l.map(c => celula(c, estilo)).join('') + '</Row>\n';
    let nomes = {}, folhasX = '';
    for (let S of R.seccoes) {
      let n = S.titulo.replace(/[\[\]:*?\/\\]/g, ' ').slice(0, 28).trim() || 'Folha', k = n, i = 2;
      while (nomes[k]) k = n.slice(0, 26) + ' ' + i++;
      nomes[k] = 1;
      folhasX += '<Worksheet ss:Name="' + x(k) + '"><Table>\n' + S.larguras.map(w => '<Column ss:Width="' + Math.round(w * 55) + '"/>').join('') + '\n' +
        '<Row><Cell ss:StyleID="tit"><Data ss:Type="String">' + x(S.titulo) + '</Data></Cell></Row>\n' +
        '<Row><Cell><Data ss:Type="String">' + x(R.titulo + (R.sub ? ' · ' + R.sub : '')) + '</Data></Cell></Row>\n' +
        (S.nota ? '<Row><Cell><Data ss:Type="String">' + x(S.nota) + '</Data></Cell></Row>\n' : '') + '<Row/>\n' +
        linha(S.colunas, 'cab') + (S.linhas.length ? S.linhas.map(l => linha(l)).join('') : linha([S.vazio])) +
        (S.total ? linha(S.total, 'tot') : '') + (S.extra ? linha(S.extra, 'tot') : '') + '</Table></Worksheet>\n';
    }
    let estilo = (id, nf, negrito) => '<Style ss:ID="' + id + '">' + (negrito ? '<Font ss:Bold="1"/>' : '') + (nf ? '<NumberFormat ss:Format="' + x(nf) + '"/>' : '') + '</Style>';
    let fmts = {dur: '[h]:mm', eur: '#,##0.00\\ "€"', int: '#,##0', num: '#,##0.##', data: 'Short Date'};
    let estilos = '<Style ss:ID="Default" ss:Name="Normal"><Font ss:FontName="Calibri" ss:Size="11"/></Style>' +
      '<Style ss:ID="tit"><Font ss:Bold="1" ss:Size="14"/></Style><Style ss:ID="cab"><Font ss:Bold="1"/><Interior ss:Color="#E8E8E8" ss:Pattern="Solid"/></Style>' +
      '<Style ss:ID="tot"><Font ss:Bold="1"/></Style>' + Object.keys(fmts).map(k => estilo(k, fmts[k]) + estilo(k + 'T', fmts[k], true)).join('');
    let xml = '<?xml version="1.0" encoding="UTF-8"?>\n<?mso-application progid="Excel.Sheet"?>\n' +
      '<Workbook xmlns="urn:schemas-microsoft-com:office:spreadsheet" xmlns:o="urn:schemas-microsoft-com:office:office" ' +
      'xmlns:x="urn:schemas-microsoft-com:office:excel" xmlns:ss="urn:schemas-microsoft-com:office:spreadsheet">\n' +
      '<DocumentProperties xmlns="urn:schemas-microsoft-com:office:office"><Title>' + x(R.titulo) + '</Title><Author>WelvoTo</Author></DocumentProperties>\n' +
      '<Styles>' + estilos + '</Styles>\n' + folhasX + '</Workbook>\n';
    return [{b: emBase64(utf8(xml))}];
  }

  // O resultado da última exportação fica no isolado: TC.exportado() devolve-o (num isolado novo, um erro).
  let exportacao = null;
  TC.exportar = function (documento, chave, formato, pedido, agora, conta) {
    exportacao = null;
    try {
      let R = relatorio(ler(documento), chave, formato, agora, conta);
      if (R.erro) { exportacao = {erro: R.erro}; return JSON.stringify(exportacao); }
      let excel = formato === 'excel';
      exportacao = {nome: R.nome + (excel ? '.xls' : '.pdf'), partes: excel ? fazerFolhaDeCalculo(R) : fazerPdf(R, pedido || {}),
        mime: excel ? 'application/vnd.ms-excel' : 'application/pdf', titulo: R.titulo, pronto: ''};
      exportacao.pronto = t('exportar_pronto', exportacao.nome);
    } catch (e) {
      exportacao = {erro: t('exportar_falhou') + ' (' + e + ')'};
    }
    return JSON.stringify({ok: !exportacao.erro});
  };
  TC.exportado = function () { return JSON.stringify(exportacao || {erro: t('exportar_falhou')}); };
})();
// ══ fim: Folha, exportar e plano ══

// ══ Rota ══
// A Rota (ui/rota/RotaModelo.kt, carro/): a rota da viagem em curso, pedida à nuvem com as paragens
// no mapa (e com ADR quando a viagem leva mercadorias perigosas); as áreas e os pontos da estrada à
// frente; onde parar para a pausa ou o repouso com o tempo de condução que resta (analisar/proximos);
// os avisos da faixa da estrada.
// No documento: viagens[].lugares = {<origem|destino|id da paragem>: {texto, lat, lng, nome, pais}}
// (TC.rotaGeo; só vale enquanto `texto` for o nome da etapa). A rota pedida e os bocados de estrada
// lidos ficam na memória do isolado, marcados com a versão de RotaModelo: uma versão diferente
// responde {"recarregar":true} e o RotaModelo manda tudo outra vez (TC.rotaCarregar).
// A rota da nuvem: {linha: [{lat, lng, km}] (ou [lat, lng]), km, duracao (s)?, fonte, altitude} mais o
// que o RotaModelo lhe junta {chave, viagem_id, pedida, de, destinos}.
(function () {
  const PEDACO = 50;          // km de rota em cada bocado de estrada lido
  const HORIZONTE = 500;      // km à frente que se leem
  const FRENTE = 150;         // km à frente no cartão "Na estrada à frente"
  const FAIXA = 20;           // km à frente que sobem à faixa da estrada
  const VELOCIDADE = 70;      // km/h de média quando a rota não traz a duração
  const ALTURA = 4.0, PESO = 40;   // o camião com que o RotaModelo lê as estradas (CAMIAO_ALTURA, CAMIAO_PESO)
  const FRESCA = 5 * MIN;     // idade máxima da posição
  const FORA = 5;             // km fora da rota a partir dos quais se pede outra
  const RECARREGAR = JSON.stringify({recarregar: true});

  let cache = {versao: null, rota: null, lidos: [], naRota: null};

  let txt = x => x == null ? '' : String(x).trim();
  let norm = s => txt(s).toLowerCase();
  let num = x => typeof x === 'number' && isFinite(x);
  let porKm = (a, b) => a.km - b.km;
  let kmTexto = k => (k < 10 ? numero(k, 1) : numero(Math.round(k))) + ' km';

  // ── Geometria ──
  function ponto(p) {
    if (Array.isArray(p)) return num(p[0]) && num(p[1]) ? {lat: p[0], lng: p[1]} : null;
    if (!p || typeof p !== 'object') return null;
    let lng = num(p.lng) ? p.lng : p.lon;
    return num(p.lat) && num(lng) ? {lat: p.lat, lng} : null;
  }
  function distKm(a, b) {
    let r = Math.PI / 180, dLat = (b.lat - a.lat) * r, dLng = (b.lng - a.lng) * r;
    let h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(a.lat * r) * Math.cos(b.lat * r) * Math.pow(Math.sin(dLng / 2), 2);
    return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h)));
  }
  // linhaDe(rota): a linha da rota [{lat, lng, km desde o início}] (os km contam-se se faltarem).
  function linhaDe(rota) {
    let out = [];
    for (let p of (rota && Array.isArray(rota.linha) ? rota.linha : [])) {
      let q = ponto(p), ant = out[out.length - 1];
      if (!q) continue;
      q.km = p && num(p.km) ? p.km : ant ? ant.km + distKm(ant, q) : 0;
      out.push(q);
    }
    return out;
  }
  // projetar(linha, p): onde p cai na rota: {km ao longo dela, fora: km de distância a ela}.
  function projetar(linha, p) {
    let melhor = null;
    for (let i = 0; i + 1 < linha.length; i++) {
      let a = linha[i], b = linha[i + 1], c = 111.32 * Math.cos(a.lat * Math.PI / 180);
      let bx = (b.lng - a.lng) * c, by = (b.lat - a.lat) * 110.57, px = (p.lng - a.lng) * c, py = (p.lat - a.lat) * 110.57;
      let l2 = bx * bx + by * by, u = l2 ? Math.max(0, Math.min(1, (px * bx + py * by) / l2)) : 0;
      let d = Math.sqrt(Math.pow(px - u * bx, 2) + Math.pow(py - u * by, 2));
      if (!melhor || d < melhor.fora) melhor = {km: a.km + u * (b.km - a.km), fora: d};
    }
    return melhor || (linha.length ? {km: 0, fora: distKm(linha[0], p)} : null);
  }
  function pontoEm(linha, km) {
    for (let i = 0; i + 1 < linha.length; i++) {
      let a = linha[i], b = linha[i + 1];
      if (km <= b.km || i + 2 === linha.length) {
        let u = b.km > a.km ? Math.max(0, Math.min(1, (km - a.km) / (b.km - a.km))) : 0;
        return {lat: a.lat + u * (b.lat - a.lat), lng: a.lng + u * (b.lng - a.lng)};
      }
    }
    return linha[0];
  }
  // margem(rota): até quantos km da linha uma área ainda está na rota (a linha reta do servidor sem
  // estradas só dá a direção: mais folga).
  let margem = rota => rota.fonte === 'linha_reta' ? 15 : 3;
  // velocidade(rota, linha): km/h de média, pela duração da rota quando a traz.
  function velocidade(rota, linha) {
    let km = linha.length ? linha[linha.length - 1].km : 0;
    return num(rota.duracao) && rota.duracao > 0 && km > 0 ? km / (rota.duracao / 3600) : VELOCIDADE;
  }
  // pedacos(rota, linha): a rota aos bocados de PEDACO km, cada um com a caixa {s, n, o, e} que o cobre (e a margem).
  function pedacos(rota, linha) {
    let total = linha.length ? linha[linha.length - 1].km : 0, m = margem(rota), out = [];
    for (let de = 0; de < total; de += PEDACO) {
      let ate = Math.min(total, de + PEDACO);
      let pts = [pontoEm(linha, de), pontoEm(linha, ate)].concat(linha.filter(p => p.km > de && p.km < ate));
      let lats = pts.map(p => p.lat), lngs = pts.map(p => p.lng);
      let s = Math.min.apply(null, lats), n = Math.max.apply(null, lats), o = Math.min.apply(null, lngs), e = Math.max.apply(null, lngs);
      let dLat = m / 110.57, dLng = m / (111.32 * Math.max(0.2, Math.cos((s + n) / 2 * Math.PI / 180)));
      out.push({caixa: {s: s - dLat, n: n + dLat, o: o - dLng, e: e + dLng}, de, ate});
    }
    return out;
  }

  // ── A viagem ──
  // etapasRota(v): origem, paragens e destino com nome, pela ordem: {chave, nome, rotulo, lugar|null, feita}.
  function etapasRota(v) {
    let lug = v.lugares && typeof v.lugares === 'object' ? v.lugares : {}, feitas = v.etapas && typeof v.etapas === 'object' ? v.etapas : {};
    let out = [{chave: 'origem', nome: txt(v.origem), rotulo: t('viagem_partida')}];
    for (let p of (Array.isArray(v.paragens) ? v.paragens : [])) if (p && p.id) out.push({chave: p.id, nome: txt(p.nome), rotulo: t('viagem_cliente_' + (p.tipo || 'descarga'))});
    out.push({chave: 'destino', nome: txt(v.destino), rotulo: t(['passageiros_regular', 'passageiros_ocasional'].includes(v.tipo) ? 'viagem_fim_servico' : 'viagem_descarga')});
    return out.filter(e => e.nome).map(e => {
      let g = lug[e.chave], q = g && norm(g.texto) === norm(e.nome) ? ponto(g) : null;
      if (q) Object.assign(q, {nome: txt(g.nome), pais: txt(g.pais)});
      return Object.assign(e, {lugar: q, feita: num(feitas[e.chave])});
    });
  }
  // plano(doc, ctx): a viagem em curso e o que a sua rota precisa: as etapas por fazer, os destinos no
  // mapa, a posição (se recente), o ponto de partida (a posição, senão a origem) e a chave da rota.
  function plano(doc, ctx) {
    let v = viagemAtual(doc);
    if (!v) return null;
    let es = etapasRota(v), orig = es.find(e => e.chave === 'origem') || null;
    let pend = es.filter(e => e.chave !== 'origem' && !e.feita);
    let destinos = pend.filter(e => e.lugar).map(e => ({chave: e.chave, nome: e.nome, lat: e.lugar.lat, lng: e.lugar.lng}));
    let pos = ctx && ponto(ctx.posicao);
    let aqui = pos && (!num(ctx.posicao.t) || !num(ctx.agora) || ctx.agora - ctx.posicao.t <= FRESCA) ? pos : null;
    let de = aqui || (orig && orig.lugar ? {lat: orig.lugar.lat, lng: orig.lugar.lng} : null);
    let chave = JSON.stringify([v.id, v.adr === true, destinos.map(d => [d.chave, +d.lat.toFixed(4), +d.lng.toFixed(4)])]);
    return {v, es, orig, pend, destinos, aqui, de, chave};
  }
  let rotaDe = v => cache.rota && cache.rota.viagem_id === v.id ? cache.rota : null;

  // naRota(rota, linha): as áreas (e os postos para pesados) e os pontos da estrada dos bocados lidos, postos
  // na rota (km ao longo dela), sem repetidos e sem os que ficam longe da linha. Guardado até a cache mudar.
  function naRota(rota, linha) {
    if (cache.naRota) return cache.naRota;
    let m = margem(rota), vistos = {}, r = {areas: [], pontos: []};
    let juntar = (x, k) => {
      let q = x && ponto({lat: x.latitude, lng: x.longitude});
      if (!q || vistos[k + x.id]) return;
      vistos[k + x.id] = true;
      let pr = projetar(linha, q);
      if (!pr || pr.fora > m) return;
      let o = Object.assign({}, x, {lat: q.lat, lng: q.lng, km: pr.km});
      if (k === 'a' || x.tipo === 'posto') r.areas.push(o); else r.pontos.push(o);
    };
    for (let l of cache.lidos) {
      for (let a of (Array.isArray(l.areas) ? l.areas : [])) juntar(a, 'a');
      for (let p of (Array.isArray(l.pontos) ? l.pontos : [])) juntar(p, 'p');
    }
    r.areas.sort(porKm);
    r.pontos.sort(porKm);
    return (cache.naRota = r);
  }

  const SERVICOS = {duche: 'duche', duches: 'duche', restaurante: 'restaurante', wc: 'wc'};
  // areaVista(a, km0): uma área como a desenham RotaEcra e PararEcra.
  function areaVista(a, km0) {
    let posto = a.tipo === 'posto', d = Math.max(0, a.km - km0), etq = [];
    let bomba = posto || (Array.isArray(a.servicos) && a.servicos.includes('combustivel'));
    etq.push(t(posto ? 'rota_tipo_posto_pesados' : a.tipo === 'parque' ? 'rota_tipo_parque' : a.tipo === 'repouso' ? 'rota_tipo_repouso' : 'rota_tipo_servico'));
    if (a.pago === true) etq.push(t('rota_etq_pago')); else if (a.pago === false) etq.push(t('rota_etq_gratis'));
    if (a.vigiado === true) etq.push(t('rota_etq_vigiado'));
    if (num(a.lugares)) etq.push(t('rota_etq_lugares', a.lugares));
    for (let s of (Array.isArray(a.servicos) ? a.servicos : [])) if (SERVICOS[s]) etq.push(t('rota_servico_' + SERVICOS[s]));
    if (a.gasoleo_pesados === true) etq.push(t('rota_etq_pesados'));
    if (a.adblue === true) etq.push(t('rota_etq_adblue'));
    if (txt(a.sentido) && a.sentido !== 'ambos') etq.push(t('rota_etq_sentido', txt(a.sentido)));
    if (txt(a.horario)) etq.push(txt(a.horario));
    return {icone: bomba ? 'bomba' : 'parque', nome: txt(a.nome) || etq[0], detalhe: etq.join(' · '),
      lat: a.lat, lng: a.lng, dist: kmTexto(d), km: Math.round(d * 10) / 10};
  }
  // avisoDoPonto(p, km0): o aviso de um ponto da estrada: os limites de altura e de peso abaixo dos do
  // camião (graves) e as descidas e subidas fortes; null para os outros.
  function avisoDoPonto(p, km0) {
    let d = kmTexto(Math.max(0, p.km - km0)), nome = txt(p.nome), casas = x => x % 1 ? 1 : 0;
    if (!num(p.valor)) return null;
    if (p.tipo === 'altura' && p.valor < ALTURA) return {texto: t('rota_limite_altura', numero(p.valor, 2).replace(/0$/, ''), nome, d), grave: true};
    if (p.tipo === 'peso' && p.valor < PESO) return {texto: t('rota_limite_peso', numero(p.valor, casas(p.valor)), nome, d), grave: true};
    if (p.tipo === 'descida' || p.tipo === 'subida') return {texto: t('rota_pendente_' + p.tipo, numero(p.valor, casas(p.valor)), nome, d), grave: false, icone: p.tipo};
    return null;
  }

  // parar(doc, agora, areas, km0, total, vel): onde parar para a pausa e para o fim da condução (dia,
  // semana ou repouso diário), com o tempo de condução que resta (proximos; sem ele, os limites de analisar).
  // As áreas de cada bloco vêm da mais perto do ponto de parar para trás.
  function parar(doc, agora, areas, km0, total, vel) {
    let A = analisar(doc, agora, null, null), blocos = [];
    let r = {titulo: t('rota_parar_titulo'), blocos, vazio: '', equipa: A.dupla ? t('rota_parar_equipa') : '',
      nota: t('rota_parar_nota', numero(Math.round(vel))), fonte: t('fonte_r561')};
    if (A.fora) { r.vazio = t('rota_parar_fora_561'); return r; }
    let px = proximos(A), item = c => px.find(x => x.chave === c);
    let pausaCorre = A.parada && A.parada.modo === 'pausa' && !A.parada.feita;
    let p = item('pausa'), tPausa = p ? p.ms - agora : pausaCorre ? null : A.seguida.limite - A.seguida.feito;
    let fim = ['fim_dia', 'fim_semana', 'rd'].map(item).filter(Boolean).sort((a, b) => a.ms - b.ms)[0];
    let tFim = fim ? fim.ms - agora : Math.min(A.dia.limite - A.dia.feito, A.semana.livre);
    let qual = fim ? fim.chave : A.semana.livre < A.dia.limite - A.dia.feito ? 'fim_semana' : 'fim_dia';
    let bloco = (tempo, marcar, titulo, ja) => {
      let b = {titulo, sub: '', dist: '', km: 0, marcar, areas: [], vazio: ''}, alcance = km0 + Math.max(0, tempo) / H * vel;
      let frente = areas.filter(a => a.km > km0);
      if (tempo <= 0) {
        b.sub = t(ja);
        b.areas = frente.slice(0, 3);
      } else if (alcance >= total) {
        b.km = Math.round(Math.max(0, total - km0) * 10) / 10; b.dist = kmTexto(b.km);
        b.sub = t('rota_parar_chegas', dur(tempo), b.dist);
        return blocos.push(b);
      } else {
        b.km = alcance - km0; b.dist = kmTexto(b.km);
        b.sub = t('rota_parar_daqui', dur(tempo), b.dist);
        b.areas = frente.filter(a => a.km <= alcance).slice(-3).reverse();
      }
      b.km = Math.round(b.km * 10) / 10;
      b.areas = b.areas.map(a => areaVista(a, km0));
      if (!b.areas.length) b.vazio = t('rota_parar_sem_areas');
      blocos.push(b);
    };
    if (tPausa != null && tPausa < tFim) bloco(tPausa, 'pausa', t('rota_parar_pausa', A.seguida.p1 ? '30 min' : '45 min'), 'rota_parar_pausa_ja');
    bloco(tFim, 'repouso', t(qual === 'rd' ? 'rota_parar_fim_repouso' : 'rota_parar_' + qual), 'rota_parar_fim_ja');
    return r;
  }

  // TC.rotaCarregar(versao, rota|null, lidos): a rota e os bocados lidos, de novo, nesta versão.
  TC.rotaCarregar = function (versao, rota, lidos) {
    cache = {versao, rota: rota && typeof rota === 'object' ? rota : null,
      lidos: Array.isArray(lidos) ? lidos.filter(l => l && typeof l === 'object') : [], naRota: null};
    return 'ok';
  };

  // TC.rotaBocado(de, versao, caixa): mais um bocado lido ({de, ate, areas, pontos}); "ok" se a cache estava na versão `de`.
  TC.rotaBocado = function (de, versao, caixa) {
    if (cache.versao !== de || !caixa || typeof caixa !== 'object') return 'null';
    cache.lidos.push(caixa);
    cache.versao = versao;
    cache.naRota = null;
    return 'ok';
  };

  // TC.rotaPlano(documento, versao, ctx {agora, posicao}): o que o RotaModelo tem de fazer a seguir
  // (procurar sítios, pedir a rota, ler as estradas). Sem viagem: sem `viagem` (para).
  TC.rotaPlano = function (documento, versao, ctx) {
    if (cache.versao !== versao) return RECARREGAR;
    let P = plano(ler(documento), ctx || {});
    if (!P) return JSON.stringify({rotaDaViagem: false, destinos: [], de: null, chave: '', motivo: null});
    let rota = rotaDe(P.v), porAchar = P.pend.filter(e => !e.lugar), destino = porAchar.find(e => e.chave === 'destino');
    let r = {viagem: {id: P.v.id, adr: P.v.adr === true}, rotaDaViagem: !!rota, aqui: P.aqui, de: P.de,
      destino: destino ? destino.nome : null, origem: P.orig && !P.orig.lugar ? P.orig.nome : null,
      porProcurar: porAchar.filter(e => e !== destino).map(e => ({campo: e.chave, texto: e.nome})),
      destinos: P.destinos, chave: P.chave, motivo: null};
    if (P.de && P.destinos.length) {
      r.pontos = [{lat: P.de.lat, lng: P.de.lng}].concat(P.destinos.map(d => ({lat: d.lat, lng: d.lng})));
      if (!rota || rota.chave !== P.chave) r.motivo = 'nova';
      else if (P.aqui) {
        let pr = projetar(linhaDe(rota), P.aqui);
        if (pr && pr.fora > Math.max(FORA, margem(rota))) r.motivo = 'fora';
      }
    }
    if (rota && rota.chave === P.chave) {
      let linha = linhaDe(rota), pr = P.aqui && linha.length > 1 ? projetar(linha, P.aqui) : null, km0 = pr ? pr.km : 0;
      r.bocados = pedacos(rota, linha).filter(b => b.ate > km0 && b.de < km0 + HORIZONTE
        && !cache.lidos.some(l => num(l.de) && Math.abs(l.de - b.de) < 1e-6));
    }
    return JSON.stringify(r);
  };

  // TC.rotaGeo(documento, campo, g {texto, lat, lng, nome, pais}): guarda o sítio de uma etapa da viagem em curso.
  TC.rotaGeo = function (documento, campo, g) {
    let doc = ler(documento), v = viagemAtual(doc), q = ponto(g);
    if (!v || !q) return 'null';
    let e = etapasRota(v).find(x => x.chave === campo);
    if (!e) return 'null';
    let lug = v.lugares && typeof v.lugares === 'object' ? v.lugares : (v.lugares = {});
    let novo = {texto: txt(g.texto) || e.nome, lat: q.lat, lng: q.lng, nome: txt(g.nome), pais: txt(g.pais).toUpperCase()};
    if (JSON.stringify(lug[campo]) === JSON.stringify(novo)) return 'null';
    lug[campo] = novo;
    return comDados(doc);
  };

  // TC.rota(documento, versao, args {agora, posicao, conta, aPedir, erro, gps, semMapa}): a vista da Rota
  // (RotaEcra, FaixaDaEstrada, PararEcra, AreaEcra).
  TC.rota = function (documento, versao, args) {
    if (cache.versao !== versao) return RECARREGAR;
    let doc = ler(documento), a = args || {}, agora = num(a.agora) ? a.agora : Date.now();
    let r = {titulo: t('rota_titulo'), pedida: '', avisos: []};
    let P = plano(doc, a);
    if (!P) return JSON.stringify(Object.assign(r, {estado: 'sem_viagem', vazio: t('rota_sem_viagem'), botao: t('viagem_nova')}));
    if (a.conta !== true) return JSON.stringify(Object.assign(r, {estado: 'sem_conta', vazio: t('rota_sem_conta'), botao: t('cadeado_criar_conta')}));
    let v = P.v, rota = rotaDe(v), linha = rota ? linhaDe(rota) : [], tem = linha.length > 1;
    let pr = tem && P.aqui ? projetar(linha, P.aqui) : null, km0 = pr ? pr.km : 0, total = tem ? linha[linha.length - 1].km : 0;
    let vel = tem ? velocidade(rota, linha) : VELOCIDADE, longe = k => kmTexto(k) + ' · ' + dur(k / vel * H);
    let nomes = P.es.map(e => norm(e.nome)), semMapa = (Array.isArray(a.semMapa) ? a.semMapa : []).filter(s => nomes.includes(norm(s)));
    let erroTxt = a.erro ? t(TEXTOS.pt['rota_erro_' + a.erro] != null ? 'rota_erro_' + a.erro : 'rota_erro_servico') : '';
    let linhas = [];
    if (tem && P.pend.length) linhas.push({rotulo: t('rota_faltam'), detalhe: t('rota_faltam_nota', P.pend[P.pend.length - 1].nome), valor: longe(Math.max(0, total - km0))});
    for (let e of P.pend) {
      let k = tem && e.lugar ? Math.max(0, projetar(linha, e.lugar).km - km0) : null;
      linhas.push({rotulo: e.rotulo, detalhe: e.nome, valor: k != null ? longe(k) : ''});
    }
    let paises = [];
    for (let e of P.es) if (e.lugar && e.lugar.pais && !paises.includes(e.lugar.pais)) paises.push(e.lugar.pais);
    if (paises.length > 1) linhas.push({rotulo: t('rota_paises'), detalhe: '', valor: paises.join(' · ')});
    linhas.push({rotulo: t('rota_medidas'), detalhe: v.adr === true ? t('rota_medidas_adr') : '',
      valor: numero(ALTURA, 1) + ' m · ' + numero(PESO) + ' t' + (v.adr === true ? ' · ADR' : '')});
    let dest = P.pend.find(e => e.chave === 'destino'), prox = P.pend.find(e => e.lugar);
    Object.assign(r, {estado: 'ok', rota: P.es.map(e => e.nome).join(' → '),
      pedida: rota && num(rota.pedida) ? t('rota_pedida', quando(rota.pedida, agora)) : '',
      aPedir: a.aPedir === 'sitio' || a.aPedir === 'rota' || a.aPedir === 'estrada' ? t({sitio: 'rota_a_procurar', rota: 'rota_a_calcular', estrada: 'rota_a_ler'}[a.aPedir]) : '',
      erro: erroTxt, semMapa: semMapa.length ? t('rota_sem_mapa', semMapa.join(', ')) : '', linhas,
      noMapa: dest && dest.lugar && dest.lugar.nome ? t('rota_destino_mapa', [dest.lugar.nome, dest.lugar.pais].filter(Boolean).join(', ')) : '',
      editar: t('viagem_editar'), entrar: a.erro === 'sessao' ? t('cadeado_criar_conta') : '', recalcular: t('rota_recalcular'),
      mapsTexto: t('rota_abrir_maps')});
    if (prox) r.maps = {lat: prox.lugar.lat, lng: prox.lugar.lng};
    if (!tem) return JSON.stringify(r);
    let nr = naRota(rota, linha), aFrente = x => x.km > km0 && x.km <= km0 + FRENTE;
    r.parar = parar(doc, agora, nr.areas, km0, total, vel);
    let avisos = [];
    for (let p of nr.pontos) if (aFrente(p)) { let x = avisoDoPonto(p, km0); if (x) avisos.push(x); }
    let areas = nr.areas.filter(aFrente).slice(0, 8).map(x => areaVista(x, km0));
    r.frente = {titulo: t('rota_frente_titulo'), sub: t('rota_frente_sub', numero(FRENTE)), avisos, areas,
      vazio: avisos.length || areas.length ? '' : t(cache.lidos.length ? 'rota_frente_vazio' : 'rota_a_ler'),
      nota: t(rota.fonte === 'linha_reta' ? 'rota_aproximada' : 'rota_por_estrada'), credito: t('rota_credito')};
    // A faixa da estrada: os pontos dos próximos FAIXA km, já com a viagem a andar.
    if (v.partida <= agora) {
      for (let p of nr.pontos) {
        if (p.km <= km0 || p.km > km0 + FAIXA) continue;
        let x = avisoDoPonto(p, km0);
        if (x) r.avisos.push({id: 'estrada_' + p.id, texto: x.texto, grave: x.grave});
      }
    }
    return JSON.stringify(r);
  };

  Object.assign(TEXTOS.pt, {
    rota_titulo: 'Rota', rota_pedida: 'Calculada: {0}', rota_aproximada: 'Distâncias aproximadas, em linha reta.',
    rota_por_estrada: 'Distâncias pela estrada, a partir de onde está.',
    rota_sem_viagem: 'Sem viagem em curso. Crie a viagem com a origem, as paragens e o destino para ver a rota.',
    rota_sem_conta: 'A rota, as áreas e os avisos da estrada vêm da nuvem: entre na sua conta para os ver.',
    rota_a_procurar: 'A procurar os sítios no mapa…', rota_a_calcular: 'A calcular a rota…', rota_a_ler: 'A ler as áreas e os avisos da estrada…',
    rota_recalcular: 'Recalcular', rota_abrir_maps: 'Abrir no Maps',
    rota_erro_sessao: 'A sessão acabou: entre outra vez na conta.', rota_erro_sem_rota: 'Não foi possível calcular a rota.',
    rota_erro_rede: 'Sem rede: a rota fica para quando houver ligação.',
    rota_erro_sem_destino: 'Nenhuma paragem da viagem foi encontrada no mapa: reveja os nomes na viagem.',
    rota_erro_sem_partida: 'Não se sabe de onde parte: ligue a localização ou indique a origem da viagem.',
    rota_erro_nao_encontrado: 'Sítio não encontrado no mapa.', rota_erro_muitas: 'Demasiados pedidos: tente daqui a pouco.',
    rota_erro_pedido: 'O serviço de rotas recusou o pedido.', rota_erro_desligada: 'O cálculo de rotas está desligado de momento.',
    rota_erro_servico: 'O serviço de rotas falhou: tente mais tarde.',
    rota_sem_mapa: 'Não encontrados no mapa: {0}', rota_destino_mapa: 'Destino no mapa: {0}',
    rota_faltam: 'Faltam', rota_faltam_nota: 'até {0}', rota_paises: 'Países', rota_medidas: 'Camião',
    rota_medidas_adr: 'Rota para mercadorias perigosas (ADR)',
    rota_parar_titulo: 'Onde parar', rota_parar_pausa: 'Pausa de {0}', rota_parar_pausa_ja: 'A pausa é já: pare na próxima área.',
    rota_parar_fim_dia: 'Fim da condução diária', rota_parar_fim_semana: 'Fim da condução semanal',
    rota_parar_fim_repouso: 'Repouso diário', rota_parar_fim_ja: 'Já não pode conduzir: pare na próxima área.',
    rota_parar_daqui: 'Daqui a {0} de condução, a {1}', rota_parar_chegas: 'Chega ao fim da rota antes ({0} de condução, a {1})',
    rota_parar_sem_areas: 'Sem áreas conhecidas na rota antes deste ponto.',
    rota_parar_nota: 'Contas a {0} km/h de média, a conduzir sem parar.',
    rota_parar_equipa: 'Em equipa: a disponibilidade ao lado de quem conduz conta como pausa.',
    rota_parar_fora_561: 'Linha regular até 50 km: sem pausas nem repousos do Regulamento 561 a planear.',
    rota_frente_titulo: 'Na estrada à frente', rota_frente_sub: 'Próximos {0} km',
    rota_frente_vazio: 'Nada assinalado à frente na parte da rota já lida.',
    rota_credito: 'Dados das estradas: © colaboradores do OpenStreetMap',
    rota_limite_altura: 'Altura máxima {0} m: {1}, a {2}', rota_limite_peso: 'Peso máximo {0} t: {1}, a {2}',
    rota_pendente_descida: 'Descida de {0} %: {1}, a {2}', rota_pendente_subida: 'Subida de {0} %: {1}, a {2}',
    rota_tipo_servico: 'Área de serviço', rota_tipo_parque: 'Parque para pesados', rota_tipo_repouso: 'Área de repouso',
    rota_tipo_posto_pesados: 'Posto para pesados', rota_etq_pago: 'pago', rota_etq_gratis: 'grátis', rota_etq_vigiado: 'vigiado',
    rota_etq_lugares: '{0} lugares', rota_etq_sentido: 'sentido {0}', rota_etq_adblue: 'AdBlue', rota_etq_pesados: 'gasóleo para pesados',
    rota_servico_duche: 'duches', rota_servico_restaurante: 'restaurante', rota_servico_wc: 'WC',
  });
})();
// ══ fim: Rota ══

// ══ Sincronização e dupla ══
// A nuvem guarda o documento em duas tabelas (só as linhas do dono, pelo motorista_id):
//  perfis  uma linha por conta (chave motorista_id): {perfil, resto} — o perfil e as partes do
//          documento que não são coleções;
//  linhas  uma linha por linha de cada coleção (um array de objetos no topo do documento), com a
//          chave "<coleção>/<id|periodo_fim|data>": {chave, colecao, dados}. Apagar = apagado:true.
// O estado (sinc.json) guarda em base[tabela][chave] a impressão (imp) do que o servidor já tem, e em
// desde[tabela] o último atualizado_em aplicado. Uma linha local com imp ≠ base está por subir: a que
// desce do servidor não a pisa (sobe no ciclo a seguir).
const SINC = {perfis: 'motorista_id', linhas: 'chave'};
const CHAVES_LINHA = ['id', 'periodo_fim', 'data'];

// chavesOrdenadas(x): o valor com as chaves dos objetos por ordem (a impressão não depende da ordem).
function chavesOrdenadas(x) {
  if (Array.isArray(x)) return x.map(chavesOrdenadas);
  if (!x || typeof x !== 'object') return x;
  let o = {};
  for (let k of Object.keys(x).sort()) if (x[k] !== undefined) o[k] = chavesOrdenadas(x[k]);
  return o;
}
// impressao(x): o texto do conteúdo com as chaves por ordem; muda quando o conteúdo muda.
function impressao(x) { return JSON.stringify(chavesOrdenadas(x)); }

// eColecao(v): um array (não vazio) só de objetos: sincroniza-se linha a linha.
function eColecao(v) { return Array.isArray(v) && v.length > 0 && v.every(x => x && typeof x === 'object' && !Array.isArray(x)); }
// chaveLinha(col, r): "<col>/<id>" (ou periodo_fim, ou data); null se a linha não tiver chave.
function chaveLinha(col, r) {
  for (let k of CHAVES_LINHA) if (r[k] != null && r[k] !== '') return col + '/' + r[k];
  return null;
}
// partesPerfil(doc): o que vai na linha de perfis: o perfil e o resto (o que não é coleção nem vazio).
function partesPerfil(doc) {
  let resto = {};
  for (let k of Object.keys(doc)) {
    let v = doc[k];
    if (k === 'perfil' || eColecao(v) || (Array.isArray(v) && !v.length) || v === undefined) continue;
    resto[k] = v;
  }
  return {perfil: doc.perfil || {}, resto};
}
// linhasDe(doc): {por: {chave: {col, r}}, invalidas: [linhas sem chave ou com chave repetida]}.
function linhasDe(doc) {
  let por = {}, invalidas = [];
  for (let col of Object.keys(doc)) {
    if (col === 'perfil' || !eColecao(doc[col])) continue;
    for (let r of doc[col]) {
      let k = chaveLinha(col, r);
      if (k == null || por[k]) invalidas.push(r);
      else por[k] = {col, r};
    }
  }
  return {por, invalidas};
}
function estadoSinc(e) {
  let E = ler(e);
  if (!E.base || typeof E.base !== 'object') E.base = {};
  if (!E.desde || typeof E.desde !== 'object') E.desde = {};
  return E;
}

// TC.sincTabelas(): as tabelas a descarregar, com a coluna chave de cada uma.
TC.sincTabelas = function () { return JSON.stringify(Object.keys(SINC).map(nome => ({nome, campo: SINC[nome]}))); };

// TC.sincDesde(estado, nome): o atualizado_em a partir do qual descarregar a tabela (null = tudo).
TC.sincDesde = function (e, nome) { return JSON.stringify(estadoSinc(e).desde[nome] || null); };

// TC.sincSubir(documento, estado): por tabela, as linhas a subir (as que mudaram desde a base), as
// inválidas (sem chave ou com chave repetida: ficam só neste telemóvel) e as chaves a apagar.
TC.sincSubir = function (documento, e) {
  let doc = ler(documento), E = estadoSinc(e), dono = E.dono;
  let bP = E.base.perfis || {}, bL = E.base.linhas || {};
  let perfis = {nome: 'perfis', conflito: SINC.perfis, campo: SINC.perfis, linhas: [], invalidas: [], apagar: []};
  if (dono) {
    let p = partesPerfil(doc), imp = impressao(p);
    if (bP[dono] !== imp) perfis.linhas.push({k: dono, imp, corpo: Object.assign({motorista_id: dono}, p)});
  }
  let L = linhasDe(doc), linhas = {nome: 'linhas', conflito: SINC.linhas, campo: SINC.linhas, linhas: [], invalidas: L.invalidas, apagar: []};
  for (let k of Object.keys(L.por)) {
    let x = L.por[k], imp = impressao(x.r);
    if (bL[k] !== imp) linhas.linhas.push({k, imp, corpo: {chave: k, colecao: x.col, dados: x.r, apagado: false}});
  }
  for (let k of Object.keys(bL)) if (!L.por[k]) linhas.apagar.push(k);
  return JSON.stringify([perfis, linhas]);
};

// TC.sincAplicar(documento, estado, lotes, forcar): junta ao documento as linhas descidas
// ({tabela: [linhas do servidor]}). Uma linha local por subir (imp ≠ base) fica como está, salvo
// forcar (o primeiro perfil de uma conta neste telemóvel). Idempotente: com o documento já em dia,
// desceu = 0. {desceu, dados, estado}.
TC.sincAplicar = function (documento, e, lotes, forcar) {
  let doc = ler(documento), E = estadoSinc(e), desceu = 0, mapas = {};
  // porChave(col): as linhas locais da coleção pela chave (feito uma vez por coleção).
  let porChave = col => mapas[col] || (mapas[col] = linhasDe({[col]: Array.isArray(doc[col]) ? doc[col] : []}).por);
  lotes = ler(lotes);
  for (let nome of Object.keys(lotes)) {
    if (!SINC[nome]) continue;
    let b = E.base[nome] || (E.base[nome] = {});
    for (let s of Array.isArray(lotes[nome]) ? lotes[nome] : []) {
      if (!s || typeof s !== 'object') continue;
      if (s.atualizado_em && !(s.atualizado_em <= (E.desde[nome] || ''))) E.desde[nome] = s.atualizado_em;
      if (nome === 'perfis') {
        let k = String(s.motorista_id || E.dono), p = {perfil: s.perfil || {}, resto: s.resto || {}}, imp = impressao(p);
        let local = impressao(partesPerfil(doc));
        if (local !== imp && (forcar || b[k] == null || local === b[k])) {
          for (let x of Object.keys(partesPerfil(doc).resto)) delete doc[x];
          Object.assign(doc, p.resto);
          doc.perfil = p.perfil;
          desceu++;
        } else if (local !== imp) continue;   // perfil mexido aqui: sobe no próximo ciclo
        b[k] = imp;
        continue;
      }
      let k = String(s.chave), col = s.colecao;
      if (!col || !s.chave) continue;
      let m = porChave(col), atual = m[k] ? m[k].r : null, local = atual ? impressao(atual) : null;
      if (s.apagado === true) {
        if (atual && b[k] != null && local !== b[k]) continue;   // mexida aqui depois de apagada lá: fica e volta a subir
        if (atual) { doc[col] = doc[col].filter(r => r !== atual); delete m[k]; desceu++; }
        delete b[k];
        continue;
      }
      let dados = s.dados && typeof s.dados === 'object' ? s.dados : null;
      if (!dados) continue;
      let imp = impressao(dados);
      if (local === imp) { b[k] = imp; continue; }
      if (b[k] != null && local !== b[k]) continue;   // por subir (mexida ou apagada aqui): fica a local
      if (!Array.isArray(doc[col])) doc[col] = [];
      if (atual) doc[col][doc[col].indexOf(atual)] = dados; else doc[col].push(dados);
      m[k] = {col, r: dados};
      b[k] = imp;
      desceu++;
    }
  }
  return JSON.stringify({desceu, dados: doc, estado: E});
};

// fichasEm(x, out, vistas): as fichas de anexos em qualquer parte do documento ({id, nome, tipo MIME, tamanho}).
function fichasEm(x, out, vistas) {
  if (Array.isArray(x)) { for (let y of x) fichasEm(y, out, vistas); return out; }
  if (!x || typeof x !== 'object') return out;
  if (typeof x.id === 'string' && typeof x.tipo === 'string' && x.tipo.indexOf('/') > 0 && typeof x.tamanho === 'number') {
    if (!vistas[x.id]) { vistas[x.id] = 1; out.push({id: x.id, tipo: x.tipo}); }
    return out;
  }
  for (let k of Object.keys(x)) fichasEm(x[k], out, vistas);
  return out;
}

// TC.sincFichas(documento): os ficheiros dos anexos a subir para a nuvem ou a trazer dela: [{id, tipo}].
TC.sincFichas = function (documento) { return JSON.stringify(fichasEm(ler(documento), [], {})); };

// TC.sincCeder(documento, desde): outro telemóvel é o do camião desde `desde`; a condução que este
// registava desde antes passa a disponibilidade a partir daí (quem conduz marca-o à parte). "null" se nada muda.
TC.sincCeder = function (documento, desde) {
  let doc = ler(documento), r = aberto(registos(doc));
  if (!r || r.tipo !== 'conducao' || !(r.inicio < desde)) return 'null';
  r.fim = desde;
  doc.registos.push({id: uuid(), tipo: 'disponibilidade', inicio: desde, fim: null});
  return JSON.stringify(doc);
};

// ── A dupla: dois condutores, cada um com a sua conta, no mesmo camião ──
// Ficheiro d (dupla.json): {dono, par: {id, desde, colega, email, camiao (uid do telemóvel do camião
// ou null), camiaoDesde} | null, colega: {nome, registos}, base: {publicado: imp}, pedido?: {ligar, desde}}.
// Cada telemóvel publica no servidor o nome e os registos recentes do seu condutor (rpc dupla_publicar);
// o do camião mostra os dois e regista; o outro pára o GPS (porOutro).

function instanteDe(v) { if (v == null || v === '') return null; let n = typeof v === 'number' ? v : Date.parse(v); return isNaN(n) ? null : n; }
function nomeColega(d) { return (d.colega && d.colega.nome) || (d.par && d.par.email) || t('dupla_o_colega'); }
// publicacao(doc, agora): o que este telemóvel mostra ao colega: o nome e os registos das últimas 5 semanas.
function publicacao(doc, agora) {
  let desde = somarDias(inicioSemana(agora), -28);
  return {nome: (doc.perfil || {}).nome || '', registos: registos(doc).filter(r => r && (r.fim == null || r.fim > desde))};
}
// pedidoNoPar(par, pedido, eu): o pedido ainda por enviar já se vê no par.
function pedidoNoPar(par, pedido, eu) {
  if (!par || !pedido) return;
  if (pedido.ligar) { par.camiao = eu; par.camiaoDesde = pedido.desde; }
  else if (par.camiao === eu) { par.camiao = null; par.camiaoDesde = pedido.desde; }
}

// TC.duplaServidor(d, cd, eu, agora): junta a d o que o servidor diz da dupla (linha de dupla_estado ou null).
TC.duplaServidor = function (d, cd, eu, agora) {
  d = ler(d);
  if (!d.base || typeof d.base !== 'object') d.base = {};
  if (!cd || typeof cd !== 'object') {
    delete d.par; delete d.colega; delete d.pedido; d.base = {};
    return JSON.stringify(d);
  }
  let par = {id: cd.dupla, desde: instanteDe(cd.desde) || agora, colega: cd.colega, email: cd.colega_email || '',
    camiao: cd.camiao || null, camiaoDesde: instanteDe(cd.camiao_desde)};
  if (!d.par || d.par.id !== par.id) d.base = {};
  pedidoNoPar(par, d.pedido, eu);
  let dele = cd.dados && typeof cd.dados === 'object' ? cd.dados : {};
  d.par = par;
  d.colega = {nome: dele.nome || '', registos: Array.isArray(dele.registos) ? dele.registos : []};
  let meus = cd.meus && typeof cd.meus === 'object' ? cd.meus : {};
  d.base.publicado = meus.registos ? impressao({nome: meus.nome || '', registos: meus.registos}) : null;
  return JSON.stringify(d);
};

// TC.duplaPlano(documento, d, agora): as chamadas a fazer ao servidor ({estado, chamadas: [{rpc, corpo}]}).
TC.duplaPlano = function (documento, d, agora) {
  d = ler(d);
  let chamadas = [];
  if (d.par) {
    let p = publicacao(ler(documento), agora);
    if (impressao(p) !== (d.base || {}).publicado) chamadas.push({rpc: 'dupla_publicar', corpo: {p_nome: p.nome, p_registos: p.registos}});
  }
  return JSON.stringify({estado: d, chamadas});
};

// TC.duplaDepois(d, c): a chamada c chegou ao servidor.
TC.duplaDepois = function (d, c) {
  d = ler(d);
  c = ler(c);
  if (!d.base || typeof d.base !== 'object') d.base = {};
  if (c.rpc === 'dupla_publicar' && c.corpo) d.base.publicado = impressao({nome: c.corpo.p_nome || '', registos: c.corpo.p_registos || []});
  return JSON.stringify(d);
};

// TC.duplaLigar(d, ligar, agora): este telemóvel passa (ou deixa de ser) o do camião; o pedido sobe no
// próximo ciclo (rpc dupla_camiao) e já conta aqui.
TC.duplaLigar = function (d, ligar, agora) {
  d = ler(d);
  if (!d.par) return JSON.stringify(d);
  d.pedido = {ligar: ligar === true, desde: agora};
  pedidoNoPar(d.par, d.pedido, d.dono);
  return JSON.stringify(d);
};

// TC.duplaJanela(d, codigo): os textos da janela da dupla; `ligado` só quando há dupla.
TC.duplaJanela = function (d, codigo) {
  d = ler(d);
  return JSON.stringify({titulo: t('dupla_titulo_janela'), cancelar: t('janela_cancelar'), desligar: t('dupla_desligar'),
    ligarBotao: t('dupla_ligar_botao'), comoFunciona: t('dupla_como_funciona'),
    ligado: d.par ? t('dupla_ligado_a', nomeColega(d), data(d.par.desde)) : null,
    convidarTitulo: t('dupla_convidar_titulo'), convidarNota: codigo ? t('dupla_codigo_criado', codigo) : t('dupla_convidar_nota'),
    criarCodigo: t('dupla_criar_codigo'), aceitarTitulo: t('dupla_aceitar_titulo'), codigo: t('dupla_codigo')});
};

// TC.duplaAviso(d, mensagem, estado): a frase para "ligou", "desligou", "codigo" ou para um erro do
// servidor (mensagem = o corpo da resposta, estado = HTTP; 0 = sem rede).
TC.duplaAviso = function (d, mensagem, estado) {
  d = ler(d);
  let m = String(mensagem || '');
  let chave = m === 'ligou' ? null : m === 'desligou' ? 'dupla_desligou' : m === 'codigo' ? 'dupla_erro_codigo'
    : estado === 0 ? 'dupla_erro_rede' : estado === 401 ? 'dupla_precisa_conta'
    : /codigo_proprio/.test(m) ? 'dupla_erro_codigo_proprio' : /ja_em_dupla/.test(m) ? 'dupla_erro_ja_em_dupla'
    : /codigo_invalido/.test(m) ? 'dupla_erro_codigo_invalido' : 'dupla_erro_outro';
  return JSON.stringify(chave ? t(chave) : t('dupla_ligou', nomeColega(d)));
};

// TC.duplaPapel(documento, d, eu, agora): o papel deste telemóvel na dupla: {camiao (só no telemóvel do
// camião: {tripulantes: [{nome, eu, registos?}]}), vista (o interruptor do telemóvel do camião), gerir
// (o botão da janela da dupla), porOutro (o colega regista: o GPS daqui pára), ceder (ver sincCeder)}.
TC.duplaPapel = function (documento, d, eu, agora) {
  let doc = ler(documento);
  d = ler(d);
  let par = d.par;
  if (!par) return JSON.stringify({camiao: null, gerir: {texto: t('dupla_ligar'), nota: t('dupla_ligar_nota')}});
  let colega = nomeColega(d), r = {camiao: null, gerir: {texto: t('dupla_com', colega), nota: t('dupla_contas_desde', data(par.desde))}};
  if (par.camiao === eu) {
    r.camiao = {tripulantes: [{nome: (doc.perfil || {}).nome || t('dupla_eu'), eu: true},
      {nome: colega, eu: false, registos: (d.colega && d.colega.registos) || []}]};
    r.vista = {titulo: t('dupla_camiao'), nota: t('dupla_camiao_regista'), ligado: true};
  } else if (par.camiao) {
    let desde = par.camiaoDesde || agora;
    r.porOutro = {nome: colega, desde};
    r.vista = {titulo: t('dupla_camiao'), nota: t('dupla_colega_regista', colega), ligado: false};
    let ab = aberto(registos(doc));
    if (ab && ab.tipo === 'conducao' && ab.inicio < desde) r.ceder = desde;
  } else r.vista = {titulo: t('dupla_camiao'), nota: t('dupla_camiao_ligar'), ligado: false};
  return JSON.stringify(r);
};

Object.assign(TEXTOS.pt, {
  dupla_titulo_janela: 'Dupla de condutores',
  dupla_como_funciona: 'Dois condutores no mesmo camião, cada um com a sua conta. Em dupla, um dos telemóveis fica como telemóvel do camião: regista e mostra os tempos dos dois, e o GPS do outro fica em pausa.',
  dupla_convidar_titulo: 'Convidar um colega', dupla_convidar_nota: 'Crie um código e dê-o ao colega. O código vale 24 horas.',
  dupla_codigo_criado: 'O seu código: {0}. O colega introduz este código no telemóvel dele.',
  dupla_criar_codigo: 'Criar código', dupla_aceitar_titulo: 'Tenho o código de um colega', dupla_codigo: 'Código (8 letras ou algarismos)',
  dupla_ligar_botao: 'Ligar', dupla_desligar: 'Desligar a dupla', dupla_ligado_a: 'Em dupla com {0} desde {1}.',
  dupla_ligou: 'Dupla ligada com {0}.', dupla_desligou: 'Dupla desligada.',
  dupla_erro_codigo: 'O código tem 8 letras ou algarismos.', dupla_erro_codigo_invalido: 'Código inválido ou expirado. Peça um novo ao colega.',
  dupla_erro_codigo_proprio: 'Este código é seu: tem de ser o colega a introduzi-lo no telemóvel dele.',
  dupla_erro_ja_em_dupla: 'Um de vocês já está numa dupla. Desligue-a primeiro.',
  dupla_precisa_conta: 'Para ligar uma dupla, entre na sua conta (Perfil › Conta).',
  dupla_erro_rede: 'Sem ligação à internet. Tente de novo quando tiver rede.', dupla_erro_outro: 'Não foi possível. Tente novamente.',
  dupla_ligar: 'Dupla com um colega', dupla_ligar_nota: 'Ligue a sua conta à de um colega para verem os tempos dos dois no mesmo camião.',
  dupla_com: 'Dupla com {0}', dupla_contas_desde: 'Em dupla desde {0}.',
  dupla_camiao: 'Telemóvel do camião', dupla_camiao_regista: 'Este telemóvel regista e mostra os tempos dos dois.',
  dupla_colega_regista: 'O telemóvel de {0} é o do camião: o GPS deste fica em pausa.',
  dupla_camiao_ligar: 'Ligue num dos dois telemóveis: esse regista e mostra os tempos dos dois.',
});
// ══ fim: Sincronização e dupla ══

// ══ GPS, lugares e velocidade ══
// O GPS automático (TC.gps). A máquina de estados vive no armazém, em loja.gps:
//  {ligado, modo: null|'andar'|'parado', desde (início desse modo, ms), ultima: {t, lat, lng, v (m/s), precisao},
//   respondido (o `desde` cuja pergunta já teve resposta), avisado (a última pergunta já avisada), fora (ms|null)}.
// Só chegam leituras boas e confirmadas (Gps.kt): um ponto rápido já é andar a sério. A andar marca a
// condução (em equipa pergunta quem conduz; em repouso pergunta se conduz); parado a conduzir mais de
// GPS_PARADO pergunta o que está a fazer e a resposta conta desde o início da paragem; parado há mais de
// GPS_LONGA propõe o repouso. As marcações passam por TC.marcar e levam a posição da leitura.
const GPS_PARADO = 5 * MIN, GPS_LONGA = 2 * H, GPS_SEM_SINAL = 5 * MIN, GPS_BURACO = 30 * MIN;

function gpsLoja() {
  if (!loja.gps || typeof loja.gps !== 'object') loja.gps = {ligado: false};
  return loja.gps;
}

// gpsEquipa(doc, camiao): dois condutores a bordo (o telemóvel não sabe quem vai ao volante).
function gpsEquipa(doc, camiao) {
  return (doc.perfil || {}).em_dupla === true || !!(camiao && Array.isArray(camiao.tripulantes) && camiao.tripulantes.length > 1);
}

// gpsMarcar(doc, tipo, quando, pos): marca por TC.marcar (o documento muda aqui mesmo) e guarda a posição
// no registo novo, se o perfil deixa guardar o local. Devolve o aviso, ou null se nada mudou.
function gpsMarcar(doc, tipo, quando, pos) {
  let r = TC.marcar(doc, tipo, quando);
  if (r === 'null') return null;
  r = JSON.parse(r);
  let reg = registos(doc).find(x => x.id === r.id);
  if (reg && pos && !reg.posicao && (doc.perfil || {}).guardar_local !== false) {
    reg.posicao = {lat: pos.lat, lng: pos.lng, precisao: Math.round(pos.precisao || 0)};
  }
  return r.aviso;
}

// gpsLeitura(g, l, agora, doc, equipa, camiao): avança a máquina com uma leitura {t, lat, lng, velocidade, precisao}.
// Devolve o que há a marcar: {tipo, quando, pos, aviso?} ou null.
function gpsLeitura(g, l, agora, doc, equipa, camiao) {
  if (!l || typeof l !== 'object' || !isFinite(l.lat) || !isFinite(l.lng)) return null;
  let tL = Math.min(Number(l.t) || agora, agora), v = Math.max(0, Number(l.velocidade) || 0);
  if (g.ultima && tL < g.ultima.t) return null;                   // fora de ordem
  if (g.ultima && tL - g.ultima.t > GPS_BURACO) g.modo = null;     // um buraco longo: não se sabe o que houve
  g.ultima = {t: tL, lat: Number(l.lat), lng: Number(l.lng), v, precisao: Number(l.precisao) || 0};
  if (!g.ligado || g.fora) return null;
  let anda = v * 3.6 >= (camiao ? 5 : 10) - 1e-4;
  if (!anda) {
    if (g.modo !== 'parado') { g.modo = 'parado'; g.desde = tL; }
    return null;
  }
  if (g.modo === 'andar') return null;
  g.modo = 'andar';
  g.desde = tL;
  let a = aberto(registos(doc));
  if (a && a.tipo === 'conducao') { g.respondido = tL; return null; }
  if (equipa) { if (a && a.tipo === 'disponibilidade') g.respondido = tL; return null; }   // pergunta quem conduz
  if (a && a.tipo === 'repouso') return null;                                              // pergunta se conduz
  g.respondido = tL;
  let aviso = a && a.tipo === 'pausa' && tL - a.inicio < 15 * MIN ? t('gps_pausa_interrompida', dur(tL - a.inicio)) : null;
  return {tipo: 'conducao', quando: tL, pos: g.ultima, aviso};
}

// gpsVista(doc, g, agora, porOutro, camiao): o painel (VistaGps.de).
function gpsVista(doc, g, agora, porOutro, camiao) {
  let a = aberto(Array.isArray(doc.registos) ? doc.registos : []), equipa = gpsEquipa(doc, camiao);
  let caixas = [], lugar = null, sair = null, estado, u = g.ultima;
  let ativo = g.ligado && !porOutro && !g.fora && !!g.modo;
  if (!g.ligado) estado = t(servicoEm(doc, agora) ? 'gps_explicacao_passageiros' : 'gps_explicacao');
  else if (porOutro) estado = t('gps_por_outro', porOutro.nome || t('dupla_o_colega'));
  else if (g.fora) estado = t('gps_fora', quando(g.fora, agora));
  else if (!u) estado = t('gps_ligado_espera');
  else if (agora - u.t > GPS_SEM_SINAL) estado = t('gps_buraco', quando(u.t, agora));
  else if (g.modo === 'andar') estado = t('gps_ligado_andar', Math.round(u.v * 3.6));
  else if (g.modo === 'parado') estado = t('gps_ligado_parado', quando(g.desde, agora), dur(agora - g.desde));
  else estado = t('gps_ligado_sinal', Math.round(u.precisao));
  if (g.ligado && !porOutro && g.fora) caixas.push({tipo: 'fora', texto: t('gps_fora_pergunta'), botoes: [{valor: 'voltei', texto: t('gps_voltei')}]});
  let pendente = ativo && g.respondido !== g.desde;
  if (pendente && g.modo === 'andar' && !(a && a.tipo === 'conducao')) {
    if (equipa && !(a && a.tipo === 'disponibilidade')) {
      caixas.push({tipo: 'quem_conduz', texto: t('gps_quem_conduz'),
        botoes: [{valor: 'volante', texto: t('gps_vou_volante')}, {valor: 'lado', texto: t('gps_vou_lado')}]});
    } else if (!equipa && a && a.tipo === 'repouso') {
      caixas.push({tipo: 'repouso_a_andar', texto: t('gps_repouso_a_andar'),
        botoes: [{valor: 'conducao', texto: t('gps_estou_a_conduzir')}, {valor: 'nao', texto: t('gps_nao_conduzo')}]});
    }
  }
  if (ativo && g.modo === 'parado') {
    let L = agora - g.desde;
    if (pendente && a && a.tipo === 'conducao' && L >= GPS_PARADO) {
      caixas.push({tipo: 'parado', texto: t('gps_pergunta_parado', quando(g.desde, agora)), botoes: [
        {valor: 'pausa', texto: t('botao_pausa')}, {valor: 'outro_trabalho', texto: t('gps_estou_a_trabalhar')},
        {valor: 'disponibilidade', texto: t(equipa ? 'gps_passar_volante' : 'botao_disponibilidade')},
        {valor: 'repouso', texto: t('botao_repouso')}, {valor: 'conducao', texto: t('gps_ok')}]});
    }
    if (L >= GPS_LONGA && a && (a.tipo === 'pausa' || a.tipo === 'disponibilidade' || a.tipo === 'conducao')) {
      lugar = {texto: a.local && a.inicio >= g.desde ? t('gps_lugar_em', a.local, quando(g.desde, agora), dur(L)) : t('gps_lugar', quando(g.desde, agora), dur(L)),
        botao: t('gps_mudar_repouso'), para: 'repouso'};
    }
  }
  if (g.ligado && !porOutro && !g.fora && g.modo !== 'andar') sair = {texto: t('gps_sair'), nota: t('gps_sair_nota')};
  let v = {ligado: g.ligado === true, titulo: t('gps_titulo'), estado, caixas,
    notificacao: {canal: t('gps_canal'), titulo: t('gps_titulo'), texto: estado, desligar: t('gps_desligar'), avisos: t('gps_canal_avisos')},
    permissao: t('gps_recusado'), atual: a ? a.tipo : ''};
  if (lugar) v.lugar = lugar;
  if (sair) v.sair = sair;
  return v;
}

// TC.gps(documento, acao, valor, agora, porOutro, camiao): uma leitura, um comando ou uma resposta.
// {vista, avisos: [texto], dados?}. Com porOutro (o telemóvel do camião regista) não marca nada.
TC.gps = function (documento, acao, valor, agora, porOutro, camiao) {
  let doc = ler(documento), g = gpsLoja(), avisos = [], mudou = false;
  let pos = g.ultima && agora - g.ultima.t <= GPS_BURACO ? g.ultima : null;
  let marca = (tipo, quando, p) => {
    if (porOutro || !TIPOS.includes(tipo)) return;
    let aviso = gpsMarcar(doc, tipo, Math.min(quando, agora), p);
    if (aviso) { avisos.push(aviso); mudou = true; }
  };
  let parado = g.modo === 'parado' && !g.fora, andar = g.modo === 'andar' && !g.fora;
  if (acao === 'ligar') Object.assign(g, {ligado: true, modo: null, desde: null, respondido: null, fora: null});
  else if (acao === 'desligar') g.ligado = false;
  else if (acao === 'leitura') {
    let m = gpsLeitura(g, valor, agora, doc, gpsEquipa(doc, camiao), camiao);
    if (m && !porOutro) { if (m.aviso) avisos.push(m.aviso); marca(m.tipo, m.quando, m.pos); }
  } else if (acao === 'sair') { if (g.ligado) Object.assign(g, {fora: agora, modo: null}); }
  else if (acao === 'fora') { if (valor === 'voltei') Object.assign(g, {fora: null, modo: null}); }
  else if (acao === 'parado' && parado && g.respondido !== g.desde) {
    g.respondido = g.desde;
    if (valor !== 'conducao') marca(valor, g.desde, pos);
  } else if (acao === 'quem_conduz' && andar) {
    g.respondido = g.desde;
    marca(valor === 'volante' ? 'conducao' : 'disponibilidade', g.desde, pos);
  } else if (acao === 'repouso_a_andar' && andar) {
    g.respondido = g.desde;
    if (valor === 'conducao') marca('conducao', g.desde, pos);
  } else if (acao === 'lugar' && parado) marca(valor, g.desde, pos);
  let vista = gpsVista(doc, g, agora, porOutro, camiao);
  // cada pergunta nova sai uma vez também como aviso (a notificação chega com o telemóvel no bolso)
  for (let c of vista.caixas) {
    let chave = c.tipo + ':' + (c.tipo === 'fora' ? g.fora : g.desde);
    if (c.tipo !== 'fora' && g.avisado !== chave) { g.avisado = chave; avisos.push(c.texto); }
  }
  let r = {vista, avisos};
  if (mudou) r.dados = doc;
  return JSON.stringify(r);
};

// ── Lugares: a posição dos registos e o seu nome (Locais.kt) ──

// TC.posicao(documento, id, pos): guarda {lat, lng, precisao} no registo id; o nome da posição antiga sai, para
// a nova ser nomeada. "null" se nada muda.
TC.posicao = function (documento, id, pos) {
  let doc = ler(documento), r = (Array.isArray(doc.registos) ? doc.registos : []).find(x => x && x.id === id);
  if (!r || !pos || typeof pos !== 'object' || !isFinite(pos.lat) || !isFinite(pos.lng)) return 'null';
  let p = {lat: Number(pos.lat), lng: Number(pos.lng), precisao: Math.round(Number(pos.precisao) || 0)};
  if (r.posicao && r.posicao.lat === p.lat && r.posicao.lng === p.lng) return 'null';
  r.posicao = p;
  delete r.local;
  delete r.sem_local;
  return comDados(doc);
};

// TC.porNomear(documento): os registos com posição e sem nome de local (nem tentativa falhada), os
// mais recentes primeiro (no máximo 20 de cada vez): [{id, lat, lng}].
TC.porNomear = function (documento) {
  let regs = ler(documento).registos;
  return JSON.stringify((Array.isArray(regs) ? regs : [])
    .filter(r => r && r.id && r.posicao && isFinite(r.posicao.lat) && isFinite(r.posicao.lng) && !r.local && !r.sem_local)
    .sort((a, b) => (b.inicio || 0) - (a.inicio || 0)).slice(0, 20)
    .map(r => ({id: r.id, lat: Number(r.posicao.lat), lng: Number(r.posicao.lng)})));
};

// TC.nomear(documento, id, resultado): o nome do sítio ({nome, pais}) vai para o local do registo (e o
// país, se não tinha); sem nome (ou resultado null: a procura falhou) o registo fica marcado sem_local,
// para não se perguntar outra vez. "null" se nada muda.
TC.nomear = function (documento, id, resultado) {
  let doc = ler(documento), r = (Array.isArray(doc.registos) ? doc.registos : []).find(x => x && x.id === id);
  if (!r || r.local) return 'null';
  let nome = resultado && typeof resultado === 'object' && typeof resultado.nome === 'string' ? resultado.nome.trim() : '';
  if (!nome) {
    if (r.sem_local) return 'null';
    r.sem_local = true;
    return comDados(doc);
  }
  r.local = nome;
  if (!r.pais && resultado.pais && /^[A-Za-z]{2}$/.test(resultado.pais)) r.pais = resultado.pais.toUpperCase();
  delete r.sem_local;
  return comDados(doc);
};

// ── Velocidade: o limite dos pesados em cada via (Velocimetro.kt) ──

// Limites nacionais dos pesados de mercadorias (km/h), por classe de via quando a via não tem
// maxspeed:hgv: [autoestrada, via reservada/rápida (trunk), fora das localidades, dentro das localidades].
// PT: Código da Estrada, art. 27.º (pesados de mercadorias sem reboque ou com semirreboque).
const LIMITES_PESADOS = {
  PT: [90, 80, 80, 50], ES: [90, 90, 80, 50], FR: [90, 80, 80, 50], DE: [80, 60, 60, 50], NL: [80, 80, 80, 50],
  BE: [90, 90, 60, 50], LU: [90, 90, 75, 50], PL: [80, 80, 70, 50], IT: [80, 70, 60, 50], AT: [80, 80, 70, 50],
  CH: [80, 80, 80, 50], GB: [96, 80, 80, 48], IE: [90, 80, 80, 50], DK: [80, 70, 70, 50], CZ: [80, 80, 80, 50],
};
const LIMITADOR_PESADOS = 90;   // limitador de velocidade dos pesados (Diretiva 92/6/CEE)

// velOsm(valor): um valor de maxspeed do OSM: {kmh} (número, "50 mph", vários com ";": o menor),
// {zona: 0..3} (implícito, "PT:urban", "DE:motorway", "FR:zone30" dá kmh) ou null ("none", "signals"…).
function velOsm(valor) {
  if (valor == null) return null;
  let s = String(valor).trim(), m;
  if (s.includes(';')) {
    let ks = s.split(';').map(velOsm).filter(x => x && x.kmh != null).map(x => x.kmh);
    return ks.length ? {kmh: Math.min.apply(null, ks)} : null;
  }
  if ((m = /^(\d+(?:\.\d+)?)\s*(mph|km\/h|kmh)?$/i.exec(s))) return {kmh: /mph/i.test(m[2] || '') ? Math.floor(+m[1] * 1.609344) : Math.round(+m[1])};
  if ((m = /^[A-Za-z]{2}(?:-[A-Za-z0-9]+)?:([a-z_]+?):?(\d+)?$/i.exec(s))) {
    if (m[2]) return {kmh: +m[2]};
    let z = {motorway: 0, trunk: 1, expressway: 1, motorroad: 1, rural: 2, urban: 3, living_street: 3}[m[1].toLowerCase()];
    return z == null ? null : {zona: z};
  }
  return null;
}

// classeVia(tags): 0 autoestrada, 1 via rápida, 2 estrada, 3 rua (ou null).
function classeVia(w) {
  let h = String(w.highway || '').replace(/_link$/, '');
  if (h === 'motorway') return 0;
  if (h === 'trunk' || w.motorroad === 'yes') return 1;
  if (['primary', 'secondary', 'tertiary', 'unclassified'].includes(h)) return 2;
  if (['residential', 'living_street', 'service'].includes(h)) return 3;
  return null;
}

// limitePesado(pais, w): o limite de um pesado nesta via: maxspeed:hgv se o há; senão o menor entre o
// maxspeed e o limite nacional da classe da via; num país sem tabela, o maxspeed até ao limitador.
function limitePesado(pais, w) {
  if (!w || typeof w !== 'object') return null;
  let menor = chaves => {
    let ks = chaves.map(k => velOsm(w[k])).filter(x => x && x.kmh != null).map(x => x.kmh);
    return ks.length ? Math.min.apply(null, ks) : null;
  };
  let hgv = menor(['maxspeed:hgv', 'maxspeed:hgv:forward', 'maxspeed:hgv:backward']);
  if (hgv != null) return hgv;
  let kmh = menor(['maxspeed', 'maxspeed:forward', 'maxspeed:backward']);
  let zona = [w.maxspeed, w['maxspeed:type'], w['source:maxspeed'], w['zone:maxspeed']].map(velOsm).find(x => x && x.zona != null);
  let classe = zona ? zona.zona : classeVia(w), tab = LIMITES_PESADOS[String(pais || '').toUpperCase()];
  let nac = tab && classe != null ? tab[classe] : null;
  if (nac != null) return kmh != null ? Math.min(kmh, nac) : nac;
  return kmh != null ? Math.min(kmh, LIMITADOR_PESADOS) : null;
}

// TC.limitesDasVias(pais, vias, agora): o limite (km/h) de um pesado em cada via (as tags OSM), pela
// mesma ordem; null onde não se sabe.
TC.limitesDasVias = function (pais, vias, agora) {
  if (typeof vias === 'string') { try { vias = JSON.parse(vias); } catch (e) { vias = []; } }
  return JSON.stringify((Array.isArray(vias) ? vias : []).map(w => limitePesado(pais, w)));
};

// ── Pagamento ao quilómetro ──

// Onde vale o Reg. (CE) 561/2006 (UE, EEE; no Reino Unido, a versão mantida no direito interno).
const PAISES_561 = 'AT BE BG CY CZ DE DK EE ES FI FR GR EL HR HU IE IT LT LU LV MT NL PL PT RO SE SI SK IS LI NO GB'.split(' ');

// TC.kmProibido(paisContrato, agora): a regra que proíbe pagar ao km no país do contrato (texto), ou "".
// O art. 10.º, n.º 1, do Reg. 561/2006 proíbe pagar em função da distância percorrida ou da carga se isso
// puser em risco a segurança rodoviária; a Alemanha proíbe-o à partida (FPersG, § 3).
TC.kmProibido = function (paisContrato, agora) {
  let p = String(paisContrato || '').toUpperCase();
  if (p === 'DE') return t('km_proibido_de');
  return PAISES_561.includes(p) ? t('km_proibido_561') : '';
};

Object.assign(TEXTOS.pt, {
  gps_titulo: 'GPS automático', gps_canal: 'GPS automático', gps_canal_avisos: 'Perguntas do GPS', gps_desligar: 'Desligar',
  gps_recusado: 'Sem autorização para a localização precisa, o GPS automático não funciona. Autorize-a nas definições do Android.',
  gps_explicacao: 'Quando ligado, marca a condução quando o camião anda e, quando para, pergunta o que está a fazer.',
  gps_explicacao_passageiros: 'Quando ligado, marca a condução quando o veículo anda e, quando para, pergunta o que está a fazer.',
  gps_ligado_espera: 'Ligado: à espera do sinal GPS…', gps_ligado_sinal: 'Ligado: sinal GPS com ±{0} m',
  gps_ligado_andar: 'Ligado: a andar a {0} km/h', gps_ligado_parado: 'Ligado: parado desde {0} ({1})',
  gps_buraco: 'Ligado: sem sinal GPS desde {0}', gps_por_outro: 'Em pausa: quem regista é o telemóvel do camião ({0}).',
  gps_fora: 'Fora do camião desde {0}: o GPS não marca nada.', gps_fora_pergunta: 'Está fora do camião. Quando voltar, avise aqui.',
  gps_voltei: 'Voltei ao camião', gps_sair: 'Saí do camião',
  gps_sair_nota: 'Enquanto estiver fora, as deslocações (a pé, de táxi…) não contam como condução.',
  gps_pergunta_parado: 'Parado desde {0}: o que está a fazer? A resposta conta desde essa hora.',
  gps_estou_a_trabalhar: 'Estou a trabalhar', gps_ok: 'Continuo a conduzir',
  gps_quem_conduz: 'O camião está a andar: quem vai ao volante?', gps_vou_volante: 'Vou eu ao volante', gps_vou_lado: 'Vou ao lado',
  gps_passar_volante: 'Passei o volante',
  gps_repouso_a_andar: 'Está em repouso e o veículo anda. Vai a conduzir?', gps_estou_a_conduzir: 'Estou a conduzir',
  gps_nao_conduzo: 'Não conduzo (ferry, comboio…)',
  gps_pausa_interrompida: 'A pausa foi interrompida ao fim de {0}: só contam pausas de pelo menos 15 min.',
  gps_lugar: 'Parado desde {0} ({1}). Se é o repouso, marque-o desde essa hora.',
  gps_lugar_em: 'Parado em {0} desde {1} ({2}). Se é o repouso, marque-o desde essa hora.',
  gps_mudar_repouso: 'Mudar para repouso',
  km_proibido_561: 'Reg. (CE) 561/2006, art. 10.º, n.º 1: proibido quando põe em risco a segurança rodoviária',
  km_proibido_de: 'Fahrpersonalgesetz, § 3, e Reg. (CE) 561/2006, art. 10.º',
});
// ══ fim: GPS ══
// ══ Outras línguas ══
// Os textos em espanhol (es), francês (fr), neerlandês (nl), polaco (pl), com as chaves de TEXTOS.pt; o que faltar sai em pt.
TEXTOS.es = {
  _dur: '{0} h {1}', _data: '{0}/{1}/{2}', _data_curta: '{0}/{1}', _dia_hora: '{0}, {1}', _amanha: 'mañana',
  _ontem: 'ayer', _dias_semana: 'dom.|lun.|mar.|mié.|jue.|vie.|sáb.', _decimal: ',', _milhar: '.',
  agora_titulo: 'Ahora', agora_marcar: 'Marcar actividad', agora_sem_registo: 'Sin actividad marcada',
  agora_desde: 'desde {0} · {1}', agora_de: '{0} de {1}', agora_corrigir: 'Corregir la hora de inicio',
  botao_conducao: 'Conducción', botao_outro_trabalho: 'Otros trabajos', botao_disponibilidade: 'Disponibilidad',
  botao_pausa: 'Pausa', botao_repouso: 'Descanso', tipo_conducao: 'Conducción', tipo_outro_trabalho: 'Otros trabajos',
  tipo_disponibilidade: 'Disponibilidad', tipo_pausa: 'Pausa', tipo_repouso: 'Descanso',
  legenda_conducao: 'Conducción', legenda_outro_trabalho: 'Otros trabajos', legenda_disponibilidade: 'Disponibilidad',
  legenda_pausa: 'Pausa', legenda_repouso: 'Descanso', legenda_descanso: 'Sin registro (descanso)',
  anel_seguida: 'Conducción desde la última pausa', anel_pausa: 'Pausa', anel_repouso: 'Descanso',
  corrigir_titulo: 'Corregir la hora de inicio',
  corrigir_texto: '{0} contando desde {1}. Indique la hora exacta en que empezó.',
  corrigir_erro: 'Elija una hora entre {0} y {1}.', editar_erro_futuro: 'La hora no puede quedar en el futuro.',
  janela_guardar: 'Guardar', janela_cancelar: 'Cancelar', aviso_marcado: 'Marcado: {0}, a las {1}',
  aviso_retomado: 'Reanudado: {0}, desde las {1}', aviso_desfazer: 'Deshacer', dupla_titulo: 'Conducción en equipo',
  dupla_nota: 'Dos conductores a bordo: descanso diario de 9 h en cada 30 h, y la disponibilidad junto al que conduce cuenta como pausa.',
  dupla_eu: 'Yo', dupla_o_colega: 'El compañero', dupla_ao_volante: 'al volante', dupla_ao_lado: 'al lado',
  dupla_conduz_a_seguir: 'conduce después', dupla_pode_conduzir: 'puede conducir',
  dupla_seguida: 'Conducción continua', dupla_conduzido_hoje: 'Conducido hoy',
  dupla_zero_pausa: 'tiene que hacer pausa', dupla_zero_dia: 'sin conducción diaria',
  dupla_zero_semana: 'sin conducción semanal', dupla_passa_colega: 'Pasar el volante al compañero',
  dupla_passo_eu: 'Paso yo a conducir',
  dupla_camiao_nota: 'Los tiempos de los dos miembros de la tripulación de este camión, contados en equipo.',
  dupla_jornada_inicio: 'Jornada desde {0}', dupla_jornada_fim: 'Descanso que debe empezar antes de {0}',
  servico_titulo: 'Servicio en curso', servico_passageiros_regular: 'Línea regular',
  servico_passageiros_ocasional: 'Servicio discrecional', osm_credito: '© colaboradores de OpenStreetMap',
  heroi_vazio: 'Todavía sin registros',
  heroi_vazio_detalhe: 'Marque la actividad en curso para empezar a contar los tiempos.',
  heroi_livre: 'Puede conducir', heroi_livre_por_pausa: 'Puede conducir hasta la pausa',
  heroi_livre_por_dia: 'Puede conducir hasta el final del día',
  heroi_livre_por_semana: 'Puede conducir hasta el límite semanal', heroi_zero: 'No puede conducir',
  heroi_zero_por_pausa: 'Haga primero la pausa', heroi_zero_por_dia: 'Ha llegado al límite de conducción diaria',
  heroi_zero_por_semana: 'Ha llegado al límite de conducción semanal', heroi_as: 'hasta {0}', heroi_falta: 'fin: {0}',
  heroi_pausa: 'Pausa: falta', heroi_pausa_feita: 'Pausa cumplida: puede conducir',
  heroi_repouso_diario: 'Descanso diario: falta', heroi_repouso_reduzido: 'Descanso reducido: falta',
  heroi_repouso_fracionado: '2.ª parte del descanso: falta', heroi_repouso_equipa: 'Descanso en equipo: falta',
  heroi_repouso_semanal: 'Descanso semanal: falta', heroi_repouso_feito: 'Descanso cumplido',
  heroi_repouso_reduzido_tipo: 'Cuenta como descanso reducido: no llegó a 11 h dentro de las 24 h.',
  heroi_semanal_regular: 'Semanal normal (45 h): {0}', heroi_semanal_reduzido: 'Semanal reducido (24 h): {0}',
  heroi_semanal_apos_12dias: 'Después de los 12 días: 45 h + 24 h seguidas', heroi_daqui_pausa: 'dentro de {0}',
  heroi_daqui_fim_dia: 'dentro de {0}', heroi_daqui_fim_semana: 'dentro de {0}',
  heroi_daqui_rd_regular: 'dentro de {0}', heroi_daqui_rd_reduzido: 'dentro de {0}',
  heroi_daqui_rd_fracionado: 'dentro de {0}', heroi_daqui_rd_equipa: 'dentro de {0}', heroi_daqui_rs: 'dentro de {0}',
  heroi_daqui_compensacao: 'dentro de {0}', heroi_atraso_pausa: 'con {0} de retraso',
  heroi_atraso_fim_dia: 'superado hace {0}', heroi_atraso_fim_semana: 'superado hace {0}',
  heroi_atraso_rd_regular: 'descanso con {0} de retraso', heroi_atraso_rd_reduzido: 'descanso con {0} de retraso',
  heroi_atraso_rd_fracionado: 'descanso con {0} de retraso', heroi_atraso_rd_equipa: 'descanso con {0} de retraso',
  heroi_atraso_rs: 'descanso semanal con {0} de retraso', heroi_atraso_compensacao: 'con {0} de retraso',
  seguir_titulo: 'A continuación', seguir_nota: 'Horas previstas si sigue conduciendo sin parar.',
  seguir_vazio: 'Nada pendiente por ahora.', seguir_pausa: 'Pausa de 45 min (o 15 + 30)',
  seguir_pausa_parte2: 'Pausa de 30 min (2.ª parte)', seguir_pausa_completa: 'Pausa cumplida',
  seguir_repouso_completo: 'Descanso de {0} cumplido', seguir_fim_dia: 'Fin de la conducción diaria ({0})',
  seguir_fim_semana: 'Fin de la conducción semanal ({0})', seguir_rd_regular: 'Empezar el descanso diario de 11 h',
  seguir_rd_reduzido: 'Último inicio para un descanso reducido de 9 h (quedan {0})',
  seguir_rd_fracionado: 'Empezar la 2.ª parte del descanso (9 h)',
  seguir_rd_equipa: 'Empezar el descanso diario de 9 h (equipo)', seguir_rs: 'Empezar el descanso semanal ({0})',
  seguir_compensacao: 'Compensar {0} de descanso semanal reducido', seguir_atrasado: 'Con retraso',
  instr_de: 'de {0}', instr_as: 'a las {0}', instr_dia: 'Conducción hoy', instr_semana: 'Conducción en la semana',
  instr_duas_semanas: 'Conducción en dos semanas', instr_em_fim_dia: 'termina si sigue: {0}',
  instr_parte2: 'Ya hizo 15 min: faltan 30 min de pausa', instr_pausa_completa: 'completa: {0}',
  instr_pausa_feita: 'pausa cumplida', instr_pausa_noite: 'Entre las 22:00 y las 06:00: 3 h de conducción continua',
  instr_em_repouso: 'En descanso', instr_em_rd: 'Inicio del descanso diario antes de',
  instr_em_rs: 'Inicio del descanso semanal antes de', instr_repouso_completo: 'completo: {0}',
  instr_repouso_feito: 'descanso diario cumplido', instr_repouso_semanal_completo: 'completo: {0}',
  instr_repouso_semanal_feito: 'descanso semanal cumplido', instr_semanal_regular: 'tiene que ser normal (45 h)',
  nivel_aviso: 'Atención', nivel_forte: 'Casi en el límite', nivel_excedido: 'Límite superado',
  medidor_faltam: 'faltan {0}', medidor_passou: 'superado en {0}',
  alerta_seguida: 'Faltan {0} para las {1} de conducción continua: haga una pausa de 45 min.',
  alerta_seguida_excedido: 'Ha superado en {0} las {1} de conducción continua sin la pausa de 45 min.',
  alerta_seguida_parte: 'Ya hizo 15 min de pausa: faltan {0} para las {1}; la 2.ª parte tiene que ser de 30 min.',
  alerta_seguida_parte_excedido: 'Ha superado en {0} las {1} sin la 2.ª parte de la pausa (30 min).',
  alerta_seguida_noturna: 'Entre las 22:00 y las 06:00, con la excepción de los 12 días, solo puede conducir {1} seguidas: faltan {0}.',
  alerta_seguida_noturna_excedido: 'Ha superado en {0} las {1} de conducción nocturna continua permitidas con la excepción de los 12 días.',
  alerta_dia: 'Faltan {0} de conducción diaria. Días ampliados a 10 h aún disponibles esta semana: {1}.',
  alerta_dia_excedido: 'Ha superado en {0} el límite de conducción diaria.',
  alerta_semana: 'Faltan {0} para el límite de {1} de conducción.',
  alerta_semana_excedido: 'Ha superado en {0} el límite de {1} de conducción.',
  alerta_repouso_diario: 'El descanso diario tiene que empezar antes de {0}.',
  alerta_repouso_diario_excedido: 'El descanso diario lleva {0} de retraso.',
  alerta_repouso_diario_25h: 'Ya no caben 11 h en las 24 h: el descanso cuenta como reducido (9 h) y tiene que empezar antes de {0}.',
  alerta_repouso_diario_25h_excedido: 'Ya ha hecho {0} descansos reducidos desde el último semanal: el máximo es 3.',
  alerta_repouso_semanal: 'El descanso semanal ({1}) tiene que empezar antes de {0}.',
  alerta_repouso_semanal_excedido: 'El descanso semanal lleva {0} de retraso.',
  alerta_repouso_semanal_12dias: 'Con la excepción de los 12 días, el descanso semanal ({1}) tiene que empezar antes de {0}.',
  alerta_repouso_semanal_12dias_excedido: 'Han pasado los 12 días: el descanso semanal lleva {0} de retraso.',
  alerta_compensacao: 'Tiene {0} de descanso semanal reducido por compensar, en bloque, antes de {1}.',
  alerta_compensacao_excedido: 'Ha pasado el plazo ({1}) para compensar {0} de descanso semanal reducido.',
  alerta_trabalho_seguido: 'Faltan {0} para las 6 h de trabajo seguido: haga una pausa.',
  alerta_trabalho_seguido_excedido: 'Ha superado en {0} las 6 h de trabajo sin pausa.',
  alerta_trabalho_diario: 'Pausas en esta jornada: {0}. Con este tiempo de trabajo se necesitan {1}.',
  alerta_trabalho_diario_excedido: 'Pausas en esta jornada: {0}, por debajo de los {1} exigidos.',
  alerta_trabalho_semana: 'Faltan {0} para las 60 h de trabajo en la semana.',
  alerta_trabalho_semana_excedido: 'Ha superado en {0} las 60 h de trabajo en la semana.',
  alerta_trabalho_media: 'La media semanal de trabajo está en {0}, por encima de las 48 h.',
  alerta_trabalho_media_excedido: 'La media de trabajo de las últimas 17 semanas es {0}, por encima de las 48 h.',
  alerta_trabalho_noturno_ja: 'Ha habido trabajo nocturno en esta jornada: el límite es de 10 h; faltan {0}.',
  alerta_trabalho_noturno_excedido: 'Con trabajo nocturno, ha superado en {0} las 10 h de trabajo.',
  alerta_trabalho_noturno_antes: 'Ya ha trabajado {0}: si trabaja después de medianoche, la jornada queda limitada a 10 h.',
  alerta_fora_561_titulo: 'Fuera del Reglamento 561',
  alerta_fora_561: 'Línea regular de viajeros de hasta 50 km: no se aplican los límites europeos de conducción y descanso.',
  alerta_fora_561_nota: 'Rigen el horario de servicio y las normas nacionales.', fonte_r561: 'Reg. (CE) 561/2006',
  fonte_art3_a: 'Reg. (CE) 561/2006, art. 3, letra a)', fonte_art6_1: 'Reg. (CE) 561/2006, art. 6, apdo. 1',
  fonte_art6_2: 'Reg. (CE) 561/2006, art. 6, apdo. 2', fonte_art6_3: 'Reg. (CE) 561/2006, art. 6, apdo. 3',
  fonte_art6_5: 'Reg. (CE) 561/2006, art. 6, apdo. 5', fonte_art7: 'Reg. (CE) 561/2006, art. 7',
  fonte_art7_3: 'Reg. (CE) 561/2006, art. 7, párrafo tercero', fonte_art8_2: 'Reg. (CE) 561/2006, art. 8, apdo. 2',
  fonte_art8_2a: 'Reg. (CE) 561/2006, art. 8, apdo. 2, párrafo segundo',
  fonte_art8_4: 'Reg. (CE) 561/2006, art. 8, apdo. 4', fonte_art8_5: 'Reg. (CE) 561/2006, art. 8, apdo. 5',
  fonte_art8_6: 'Reg. (CE) 561/2006, art. 8, apdo. 6', fonte_art8_6a: 'Reg. (CE) 561/2006, art. 8, apdo. 6 bis',
  fonte_art16_4: 'Reg. (CE) 561/2006, art. 16, apdo. 4', fonte_d15_art4: 'Directiva 2002/15/CE, art. 4',
  fonte_d15_art5: 'Directiva 2002/15/CE, art. 5', fonte_d15_art7: 'Directiva 2002/15/CE, art. 7',
  avisos_ligar: 'Avisos de tiempos',
  avisos_corpo: 'Avisa antes de la pausa, del fin de la conducción diaria y de los descansos diario y semanal.',
  avisos_bloqueado: 'Las notificaciones están bloqueadas: permítalas en los ajustes de Android.',
  avisos_exatos: 'Para que los avisos lleguen a la hora exacta, permita las alarmas exactas.',
  avisos_autorizar: 'Permitir', avisos_canal: 'Avisos de tiempos', avisos_em: 'Dentro de {0} ({1}).',
  avisos_agora: 'Ahora, a las {0}.', avisos_titulo_hoje: 'Un documento caduca hoy',
  avisos_titulo_dias: 'Un documento caduca dentro de {0}', un_dia: '{0} día', un_dias: '{0} días',
  validades_titulo: 'Caducidad de los documentos', validades_faltam: '{0}: válido hasta {1}.',
  validades_toca: '{0}: caduca hoy.', _dias_longos: 'domingo|lunes|martes|miércoles|jueves|viernes|sábado',
  _escolhe: '—', dia_titulo: '{0}', dia_titulo_hoje: 'Hoy', dia_titulo_ontem: 'Ayer', dia_data: '{0}, {1}',
  dia_hoje: 'Volver a hoy', dia_anterior: 'Día anterior', dia_seguinte: 'Día siguiente',
  hoje_resumo: 'Conducción {0} · otros trabajos {1} · disponibilidad {2} · pausas y descanso {3}',
  hoje_vazio: 'Nada registrado este día.', hoje_segmento: '{0} · {1} · {2}', registo_vazio: 'Sin registro',
  registo_preencher: 'Toque para rellenar', registo_agora: 'ahora', registo_sem_registo: 'Sin registros este día.',
  registo_adicionar: 'Añadir registro', folha_tirar_relatorio: 'Generar el informe', limites_titulo: 'Límites',
  medidor_dia: 'Conducción en la jornada',
  medidor_dia_10h: 'puede llegar a 10 h (días de 10 h aún libres esta semana: {0})',
  medidor_dia_9h: 'ya ha usado los dos días de 10 h de esta semana',
  medidor_diario_nota: 'día ampliado a 10 h ({0}.º de la semana)', medidor_semana: 'Conducción en la semana',
  medidor_semana_90: 'Conducción en la semana (límite de 90 h)', medidor_semana_nota: '{0} a {1}',
  medidor_duas_semanas: 'Conducción en dos semanas', medidor_duas_nota: 'semana anterior: {0}',
  medidor_trabalho_nota: 'pausas: {0} (necesita {1})',
  medidor_trabalho_noturno: 'Trabajo en la jornada (con trabajo nocturno)',
  medidor_noturno_nota: 'con trabajo nocturno: hasta 10 h', medidor_trabalho_seguido: 'Trabajo seguido',
  medidor_trabalho_semana: 'Trabajo en la semana', medidor_trabalho_semana_nota: 'máximo de 60 h en una semana',
  medidor_trabalho_semana_media: 'Media semanal de trabajo',
  medidor_trabalho_semana_baixa_semanas: 'la media cuenta 17 semanas: por ahora, {0}',
  medidor_trabalho_semana_baixa: 'media: {0} por semana (semanas contadas: {1}; hasta 48 h)',
  repousos_titulo: 'Descansos', repousos_em_curso: 'Descanso en curso', repousos_diario: 'Descanso diario',
  repousos_comecar_ate: 'Empezar antes de {0}', repousos_para_11: '11 h seguidas (o 3 h + 9 h)',
  repousos_pode_reduzir: 'o 9 h (reducido) empezando antes de {0}: quedan {1} reducidos',
  repousos_fracionado: 'fraccionado: la 2.ª parte tiene que ser de 9 h',
  repousos_equipa: 'en equipo: 9 h dentro de 30 h',
  repousos_reduzidos: 'Descansos diarios reducidos desde el último semanal', repousos_semanal: 'Descanso semanal',
  repousos_semanal_ate: 'Empezar antes de {0}', repousos_sem_semanal: 'Todavía no se sabe cuándo fue el último',
  repousos_tem_regular: 'tiene que ser normal (45 h)', repousos_compensar: 'Compensar {0} de semanal reducido',
  repousos_pergunta: 'Antes del primer registro ({0}), ¿hizo un descanso semanal?', repousos_sim: 'Sí',
  repousos_nao: 'No', repouso_tipo_diario_regular: 'Descanso diario normal',
  repouso_tipo_diario_reduzido: 'Descanso diario reducido', repouso_tipo_diario_equipa: 'Descanso diario en equipo',
  repouso_tipo_semanal_regular: 'Descanso semanal normal', repouso_tipo_semanal_reduzido: 'Descanso semanal reducido',
  dupla_tempos_de: 'Tiempos de',
  dupla_so_ver: 'Solo para consultar: los registros del compañero se cambian en su móvil.',
  inserir_titulo: 'Nuevo registro', inserir_nota: 'Registre una actividad que quedó sin marcar.',
  inserir_botao: 'Añadir', editar_titulo: 'Editar registro', editar_atividade: 'Actividad', editar_inicio: 'Inicio',
  editar_fim: 'Fin', editar_a_decorrer: 'En curso: el fin se marca con la actividad siguiente.',
  editar_local: 'Lugar', editar_local_dica: 'Ciudad, empresa, área de servicio…',
  editar_usar_posicao: 'Usar la posición actual', editar_a_localizar: 'Localizando…',
  editar_sem_posicao: 'No se ha podido obtener la posición.', editar_pais: 'País',
  editar_pais_nota: 'El país donde empezó la actividad (el tacógrafo también lo pide).', editar_nota: 'Nota',
  editar_apagar: 'Eliminar registro', editar_apagar_confirmar: 'Toque otra vez para eliminar',
  editar_erro_ordem: 'El fin tiene que quedar después del inicio.',
  editar_erro_antes: 'El inicio se solapa con el registro anterior ({0}, hasta {1}).',
  editar_erro_depois: 'El fin se solapa con el registro siguiente ({0}, desde {1}).', aviso_apagado: 'Eliminado: {0}',
  dia_tipo_titulo: 'Tipo de día',
  dia_tipo_nota_janela: 'Marque vacaciones, días libres, festivos, bajas, ausencias o formación, en un día o en varios seguidos.',
  dia_tipo_tipo: 'Tipo', dia_tipo_de: 'Desde', dia_tipo_ate: 'Hasta',
  dia_tipo_ate_nota: 'Para un solo día, déjelo igual que el inicio.', dia_tipo_nota: 'Nota (opcional)',
  dia_tipo_preencher: 'Rellenar los huecos vacíos con descanso',
  dia_tipo_preencher_nota: 'Hay {0} sin registro en estos días: quedan registrados como descanso.',
  dia_tipo_trabalho: 'Día de trabajo (sin marca)', dia_tipo_botao: 'Marcar el tipo de día',
  dia_tipo_mudar: 'Cambiar el tipo de día',
  dia_tipo_erro_ordem: 'El último día tiene que ser igual o posterior al primero (como máximo un año).',
  dia_tipo_feito_1: '{0}: {1}', dia_tipo_feito_n: '{0}: {1} días', dia_tipo_tirado: 'Marca del día quitada.',
  dia_tipo_preenchido: 'Los huecos vacíos han quedado como descanso.', tipo_dia_ferias: 'Vacaciones',
  tipo_dia_folga: 'Día libre', tipo_dia_feriado: 'Festivo', tipo_dia_baixa: 'Baja', tipo_dia_falta: 'Ausencia',
  tipo_dia_formacao: 'Formación', semana_jornadas: 'Jornadas', semana_jornada: 'Jornada {0}',
  semana_conducao: 'Conducción', semana_repouso: 'Descanso', semana_vazio: 'Todavía sin registros.',
  semana_desde: 'Desde el último descanso semanal ({0}).',
  semana_sem_semanal: 'Descanso semanal: todavía no hay ninguno registrado',
  semana_jornadas_ultimas: 'Las últimas {0} jornadas.', semana_a_decorrer: 'en curso',
  semana_dia_10h: 'día ampliado a 10 h ({0}.º de la semana)', semana_repouso_reduzido: '{0}.º descanso reducido',
  semana_devia: 'el descanso debía haber empezado antes de {0}', semana_alargadas: 'Días de 10 h',
  semana_alargadas_livres: 'Aún libres esta semana (hasta el domingo).',
  semana_reduzidos: 'Descansos diarios reducidos',
  semana_reduzidos_livres: 'Aún libres hasta el próximo descanso semanal.', semana_falta_titulo: 'Aún puede conducir',
  semana_falta_seguida: 'Hasta la pausa', semana_falta_dia: 'En esta jornada', semana_falta_semana: 'En esta semana',
  semana_falta_duas_semanas: 'En esta y en la semana anterior',
  semana_fora_561: 'Línea regular de hasta 50 km: fuera de los límites del Reglamento 561.',
  semana_seguida_noturna: 'de noche, con la excepción de los 12 días: 3 h',
  semana_repousos_titulo: 'Descansos pendientes', semana_rd_em: 'En descanso desde {0}',
  semana_rd_regular: 'Descanso diario ({0}): empezar antes de',
  semana_rd_25h: 'Descanso reducido (9 h): empezar antes de',
  semana_rd_25h_uso: 'gasta uno de los reducidos (quedan {0})', semana_rs_em: 'Descanso semanal: empezar antes de',
  semana_rs_12dias: 'Descanso semanal (12 días): empezar antes de', semana_rs_minimo: 'al menos {0}',
  semana_rs_apos_12dias: 'después de los 12 días: 45 h + 24 h seguidas',
  semana_rs_dois_reduzidos: 'el último fue reducido: este tiene que ser normal (45 h)', semana_ate: 'hasta {0}',
  semana_comp_titulo: 'Compensaciones', semana_comp_nota: 'Sin descansos semanales reducidos por compensar.',
  semana_comp_tres: 'Cada reducción se compensa en bloque, unida a un descanso de 9 h o más, antes del final de la 3.ª semana siguiente.',
  semana_comp_nota_par: 'en bloque, unido a un descanso de 9 h o más', semana_comp_devia: 'Semanal reducido del {0}',
  semana_comp_esta: 'compensado: {0}', semana_comp_proxima: 'compensar antes de {0}',
  semana_comp_atraso: 'ha pasado el plazo ({0})', semanas_titulo: 'Semanas',
  semanas_fonte: 'Reg. (CE) 561/2006, art. 6, apdos. 2 y 3', semanas_vazio: 'Todavía sin conducción registrada.',
  semanas_esta: 'Esta semana', semanas_duas: 'Esta y la anterior', semanas_semana_de: 'Semana del {0}',
  taco_titulo: 'Tarjeta de conductor', taco_vazio: 'Todavía no ha importado ningún archivo de la tarjeta (.ddd).',
  taco_importar: 'Importar archivo .ddd', taco_como_tirar: '¿Cómo obtener el archivo?',
  taco_ajuda_titulo: 'Obtener el archivo de la tarjeta',
  taco_ajuda_leitor: 'Con un lector de tarjetas conectado al móvil o al ordenador, descargue la tarjeta de conductor: el archivo tiene la extensión .ddd.',
  taco_ajuda_empresa: 'También puede pedir a la empresa el archivo de la última descarga de su tarjeta.',
  taco_ajuda_depois: 'Después elija el archivo: los días de la tarjeta aparecen junto a los registros de la app, para comparar.',
  taco_titular: 'Titular', taco_numero: 'Número de tarjeta', taco_validade: 'Válida hasta',
  taco_validade_guardada: 'Caducidad de la tarjeta ({0}) guardada en los documentos.',
  taco_descarga: 'Última descarga de la tarjeta',
  taco_descarga_nota: 'La tarjeta tiene que descargarse como mínimo cada 28 días.',
  taco_descarga_ate: 'Próxima descarga antes de {0} (faltan {1}).',
  taco_descarga_hoje: 'La descarga de la tarjeta tiene que hacerse hoy.',
  taco_descarga_passou: 'Han pasado los 28 días: la descarga de la tarjeta lleva {0} de retraso.',
  taco_dados: 'Días de la tarjeta', taco_de_a: '{0}–{1}', taco_dias_1: '{0} día', taco_dias_n: '{0} días',
  taco_antigo: 'datos antiguos: importe una descarga reciente',
  taco_erro_formato: 'Este archivo no es una descarga de tarjeta de conductor (.ddd).',
  taco_erro_camiao: 'Este archivo es la descarga del tacógrafo del camión, no de la tarjeta de conductor.',
  taco_erro_sem_dias: 'El archivo de la tarjeta no tiene días de actividad.',
  taco_erro_ficheiro: 'No se ha podido leer el archivo elegido.', taco_outro_titulo: 'Tarjeta de otro conductor',
  taco_outro_texto: 'Esta tarjeta es de {0} (n.º {1}), no del conductor del perfil. ¿Importar los días de todos modos?',
  taco_importar_mesmo: 'Importar de todos modos', taco_importar_outro: 'Importados {0} de la tarjeta de {1}.',
  taco_importado: 'Importados {0} de la tarjeta.',
  taco_nada_novo: 'Nada nuevo: todos los días de este archivo ya estaban importados.', taco_fita_app: 'App',
  taco_fita_cartao: 'Tarjeta', taco_col_cartao: 'Tarjeta', taco_col_app: 'App',
  taco_pausa_repouso: 'Pausa y descanso', taco_sem_cartao: 'Sin tarjeta en el tacógrafo: {0}',
  taco_nada_marcado: 'La tarjeta no tiene actividad marcada este día.',
  taco_app_vazia: 'La app no tiene registros este día: puede usar los de la tarjeta.',
  taco_nao_batem_1: 'Una diferencia entre la tarjeta y la app',
  taco_nao_batem_n: '{0} diferencias entre la tarjeta y la app', taco_diferenca: 'Tarjeta: {0} · App: {1}',
  taco_diferenca_nada: 'sin registro', taco_e_mais: 'y {0} más', taco_batem: 'La tarjeta y la app coinciden',
  taco_usar: 'Usar el día de la tarjeta',
  taco_nota_dia: 'Comparado de {0} a {1}, al minuto; las diferencias de 1 min no cuentan.',
  taco_usar_titulo: '¿Usar el día de la tarjeta?',
  taco_usar_texto: 'Los registros de la app de este día se sustituyen por los de la tarjeta, en las horas que cubre la tarjeta. Puede deshacerlo después.',
  taco_usar_botao: 'Usar la tarjeta', taco_usado: 'Día {0}: registros sustituidos por los de la tarjeta.',
  gasto_titulo_folha: 'Gastos de esta hoja', gasto_titulo_viagem: 'Gastos del viaje', gasto_periodo: '{0} a {1}',
  gasto_vazio: 'Todavía sin gastos en este periodo.', gasto_abastecimento: 'Repostaje', gasto_despesa: 'Gasto',
  gasto_refeicao: 'Comida', gasto_novo_abastecimento: 'Nuevo repostaje', gasto_nova_despesa: 'Nuevo gasto',
  gasto_nova_refeicao: 'Nueva comida', gasto_gasoleo: 'Gasóleo', gasto_adblue: 'AdBlue (litros)',
  gasto_adblue_n: '{0} L de AdBlue', gasto_n_1: '1 gasto', gasto_n: '{0} gastos',
  gasto_a_receber: 'A cobrar de la empresa', gasto_a_receber_nota: 'Pagados de su bolsillo: la empresa los devuelve.',
  gasto_empresa_pagou: 'Pagados por la empresa', gasto_pessoais: 'Personales',
  gasto_pessoais_nota: 'Gastos suyos, que nadie devuelve.', gasto_total_pago: 'Total pagado',
  gasto_do_bolso: 'de su bolsillo', gasto_da_empresa: 'por la empresa', gasto_pessoal: 'personal',
  gasto_pago_eu: 'Yo (la empresa lo devuelve)', gasto_pago_empresa: 'La empresa (tarjeta o cuenta)',
  gasto_pago_pessoal: 'Yo (gasto personal)', gasto_talao: 'Tique', gasto_recibo: 'Recibo o factura',
  gasto_categoria: 'Categoría', gasto_restaurante: 'Restaurante', gasto_restaurante_dica: 'Nombre del restaurante',
  gasto_restaurante_nota: 'Queda en la lista de restaurantes, con el aparcamiento y la valoración.',
  gasto_data: 'Fecha y hora', gasto_litros_a: 'Gasóleo (litros)', gasto_litros_b: 'Gasóleo del frío (litros)',
  gasto_litros_b_nota: 'El depósito del equipo de frío, si lo llenó aparte.', gasto_km: 'Km en el cuentakilómetros',
  gasto_valor: 'Importe pagado', gasto_moeda: 'Moneda', gasto_pago_com: 'Quién pagó',
  gasto_pago_com_nota: 'Cuenta para lo que la empresa le debe.', gasto_descricao: 'Descripción',
  gasto_descricao_dica: 'Ej.: peaje de la AP-7', gasto_onde: 'Dónde', gasto_onde_dica: 'Localidad o sitio',
  gasto_posto: 'Estación', gasto_posto_dica: 'Estación de servicio', gasto_escolhe: 'Elija…',
  gasto_da_viagem: 'Gasto de este viaje ({0})', gasto_apagar: 'Eliminar',
  gasto_apagar_confirmar: 'Toque otra vez para eliminar', gasto_erro_valor: 'Indique el importe pagado.',
  gasto_erro_litros: 'Indique los litros repostados.', gasto_erro_categoria: 'Elija la categoría.',
  gasto_erro_km_numero: 'Los km son un número entero.',
  gasto_erro_km: 'Los km ({0}) no pueden ser menos que los de un repostaje anterior ({1} km, {2}).',
  gasto_erro_km_depois: 'Los km ({0}) no pueden superar los de un repostaje posterior ({1} km, {2}).',
  gasto_erro_sumiu: 'Este gasto ya no existe.', categoria_alimentacao: 'Alimentación', categoria_portagem: 'Peaje',
  categoria_estacionamento: 'Aparcamiento', categoria_duche: 'Ducha', categoria_lavagem: 'Lavado',
  categoria_reparacao: 'Reparación', categoria_alojamento: 'Alojamiento', categoria_multa: 'Multa',
  categoria_adiantamento: 'Anticipo', categoria_outro: 'Otro', restaurantes_titulo: 'Restaurantes',
  restaurantes_recentes: 'los últimos primero', restaurantes_por_distancia: 'los más cercanos primero',
  restaurantes_perto: 'Cerca de mí', restaurantes_por_data: 'Por fecha', restaurantes_a: 'a {0}',
  restaurantes_vazio: 'Todavía sin restaurantes. Registre una comida o añada un restaurante.',
  restaurantes_registar: 'Registrar comida', restaurantes_juntar: 'Añadir restaurante',
  restaurantes_sem_posicao: 'Sin posición: active la ubicación.', restaurantes_refeicoes_1: '1 comida',
  restaurantes_refeicoes_n: '{0} comidas', restaurantes_sem_refeicoes: 'Sin comidas registradas',
  restaurantes_ultima: 'última el {0}', restaurantes_pagaste: 'pagó {0}',
  restaurantes_no_periodo: 'Comidas en esta hoja', restaurantes_media: 'media {0}', restaurante_titulo: 'Restaurante',
  restaurante_nome: 'Nombre', restaurante_nome_dica: 'Nombre del restaurante',
  restaurante_parque: 'Aparcamiento para camiones', restaurante_parque_sim: 'Tiene aparcamiento para camiones',
  restaurante_parque_nao: 'Sin aparcamiento para camiones', restaurante_nao_sei: 'No lo sé',
  restaurante_com_parque: 'Con aparcamiento para camiones', restaurante_sem_parque: 'Sin aparcamiento para camiones',
  restaurante_avaliacao: 'Valoración', restaurante_avaliacao_n: '{0} de 5 estrellas',
  restaurante_sem_avaliacao: 'Sin valoración', restaurante_nota: 'Nota',
  restaurante_nota_dica: 'Ej.: buen menú del día, cierra los domingos', restaurante_apagar: 'Eliminar restaurante',
  restaurante_apagar_nota: 'Las comidas registradas allí se quedan en los gastos.',
  restaurante_erro_nome: 'Indique el nombre del restaurante.',
  restaurante_ja_existe: 'Ya hay un restaurante llamado «{0}».',
  ler_sem_conta: 'Inicie sesión en su cuenta para leer las fotos.', ler_a_ler: 'Leyendo la foto…',
  ler_falhou: 'No se ha podido leer la foto.', ler_sem_rede: 'Sin conexión: la foto se guarda y se lee después.',
  ler_nada: 'No se ha leído nada de la foto.', ler_preenchido: 'Rellenado con lo que se ha leído: compruébelo.',
  ler_mantido: 'Se ha leído la foto; los campos que ya escribió se mantienen.',
  ler_nota_talao: 'Haga una foto al tique: los litros, el importe y la fecha se rellenan solos.',
  ler_nota_recibo: 'Haga una foto al recibo: el importe y la fecha se rellenan solos.',
  ler_nota_documento: 'Fotos o archivos de este documento.',
  ler_nota_ordem: 'Con varias fotos, cada campo sale de la primera que lo contiene.', viagem_titulo: 'Viaje',
  viagem_em_curso: 'En curso', viagem_sem: 'Sin viaje en curso.', viagem_nova: 'Nuevo viaje',
  viagem_editar: 'Editar viaje', viagem_terminar: 'Terminar viaje', viagem_partida: 'Salida',
  viagem_descarga: 'Descarga', viagem_fim_servico: 'Fin del servicio', viagem_regresso: 'Regreso',
  viagem_conduzido: 'Conducido en este viaje', viagem_km_previstos: '{0} km previstos', viagem_matricula: 'Matrícula',
  viagem_matricula_trator: 'Matrícula de la cabeza tractora', viagem_matricula_reboque: 'Matrícula del remolque',
  viagem_mercadoria: 'Mercancía', viagem_temperatura: 'Temperatura', viagem_referencia: 'Referencia',
  viagem_valor: 'Importe del viaje', viagem_adr: 'ADR (mercancía peligrosa)', viagem_tipo: 'Servicio',
  viagem_depois_descarga: 'La descarga estaba prevista para {0}. Si ya ha descargado, termine el viaje.',
  viagem_depois_fim_servico: 'El servicio terminaba a las {0}. Si ya ha terminado, termine el viaje.',
  viagem_clientes: 'Cargas y descargas', viagem_clientes_passageiros: 'Paradas', viagem_cliente_carga: 'Carga',
  viagem_cliente_descarga: 'Descarga', viagem_cliente_paragem: 'Parada', viagem_documentos: 'Documentos',
  viagem_documentos_vazio: 'Sin documentos. Añada el CMR, el documento de control o el justificante de entrega.',
  viagem_documentos_vazio_passageiros: 'Sin documentos. Añada la hoja de ruta.',
  viagem_documentos_vazio_regular: 'Sin documentos.', viagem_juntar_documento: 'Añadir documento',
  viagem_sem_folha: 'sin hoja de ruta',
  viagem_sem_folha_aviso: 'Servicio discrecional sin hoja de ruta: tiene que ir a bordo.',
  viagem_folhas_56: 'Hojas de ruta',
  viagem_folhas_56_nota: 'Cada servicio discrecional lleva su hoja de ruta a bordo.',
  viagem_a_seguir: 'Próximos viajes', viagem_a_seguir_nota: 'Pasan a ser el actual cuando termine el viaje en curso.',
  viagem_parte: 'parte {0}', viagem_marcar_feito: 'Hecho', viagem_feito_aviso: 'Etapa marcada como hecha',
  viagem_feito_as: 'hecho {0}', viagem_anexos: 'Documentos del viaje',
  viagem_anexos_nota: 'Se quedan en los documentos de este viaje.', viagem_erro_sem: 'No hay ningún viaje en curso.',
  nova_titulo: 'Nuevo viaje', nova_criar: 'Crear viaje', nova_origem: 'Origen', nova_destino: 'Destino',
  nova_origem_passageiros: 'Inicio del servicio', nova_destino_passageiros: 'Destino del servicio',
  nova_regresso: 'Regreso (opcional)', nova_regresso_nota: 'Dónde termina el viaje después de la descarga.',
  nova_km: 'Km previstos', nova_km_inicio: 'Km al inicio', nova_partida: 'Salida', nova_descarga: 'Descarga',
  nova_em_dupla: 'En equipo (dos conductores)', nova_ida_volta: 'Ida y vuelta',
  nova_mais_paragens: 'Paradas en el camino', nova_mais_paragens_passageiros: 'Paradas del servicio',
  nova_mais_paragens_nota: 'En el orden en que las va a hacer.', nova_paragem_tipo: 'Tipo',
  nova_paragem_onde: 'Dónde', nova_paragem_quando: 'Cuándo', nova_paragem_tirar: 'Quitar parada',
  nova_ordem: 'Subir en el orden', nova_juntar_carga: '+ Carga', nova_juntar_descarga: '+ Descarga',
  nova_juntar_paragem: '+ Parada', nova_opcional: 'Opcional', nova_fim_servico_nota: 'Cuándo termina el servicio.',
  nova_erro_origem: 'Indique el origen.', nova_erro_destino: 'Indique el destino.',
  nova_erro_partida: 'Indique la hora de salida.',
  nova_erro_descarga: 'La descarga no puede quedar antes de la salida.', nova_erro_numero: '{0}: escriba un número.',
  nova_erro_paragem: 'Indique dónde está la parada {0}.',
  nova_erro_paragem_partida: 'La parada {0} queda antes de la salida.',
  nova_erro_paragem_ordem: 'La parada {0} está prevista antes de la parada {1}: cambie el orden o la hora.',
  nova_erro_paragem_descarga: 'La parada {0} queda después de la descarga.', terminar_titulo: 'Terminar viaje',
  terminar_km_fim: 'Km al final', terminar_botao: 'Terminar', terminar_km_nota: 'Opcional. Al inicio: {0} km.',
  terminar_km_erro: 'Los km del final no pueden ser menos que los del inicio ({0} km).',
  terminar_km_erro_numero: 'Los km son un número entero.', docv_titulo: 'Documento del viaje',
  docv_tipo: 'Tipo de documento', docv_ficheiros: 'Fotos o archivos', docv_nota: 'Nota',
  docv_apagar: 'Eliminar documento', docv_erro_vazio: 'Añada una foto, un archivo o una nota.',
  docv_erro_sumiu: 'Este documento ya no existe.', docv_cmr: 'CMR', docv_guia: 'Documento de control',
  docv_documento_de_carga: 'Documento de carga', docv_documento_de_descarga: 'Documento de descarga',
  docv_comprovativo_de_entrega: 'Justificante de entrega', docv_ticket_termografo: 'Tique del termógrafo',
  docv_folha_itinerario: 'Hoja de ruta', docv_outro: 'Otro documento',
  fonte_1073_art12: 'Reg. (CE) 1073/2009, art. 12', anexo_digitalizar: 'Escanear', anexo_foto: 'Foto',
  anexo_ficheiro: 'Archivo', anexo_nota: 'Fotos o archivos (hasta 15 MB cada uno).', anexo_a_guardar: 'Guardando…',
  anexo_grande: '«{nome}» supera los 15 MB.', anexo_falhou: 'No se ha podido guardar el archivo.',
  anexo_nao_esta: 'El archivo ya no está en este móvil.', anexo_tirar: 'Quitar «{nome}»', avaliacao_1: '★ 1 — malo',
  avaliacao_2: '★ 2 — flojo', avaliacao_3: '★ 3 — aceptable', avaliacao_4: '★ 4 — bueno',
  avaliacao_5: '★ 5 — muy bueno', aviso_apagado_gasto: 'Eliminado: {0}', aviso_apagado_restaurante: 'Eliminado: {0}',
  aviso_apagado_documento: 'Eliminado: {0}', transporte_passageiros_regular: 'Línea regular',
  transporte_passageiros_ocasional: 'Servicio discrecional', _mes_ano: '{0} de {1}',
  _meses_longos: 'enero|febrero|marzo|abril|mayo|junio|julio|agosto|septiembre|octubre|noviembre|diciembre',
  _edc_apagar: 'Eliminar', _edc_apagar_confirmar: 'Toque otra vez para eliminar', _edc_opcional: 'Opcional',
  _edc_pais: 'País', _edc_escolhe: 'Elija…', _edc_nao_existe: 'Ya no existe: se eliminó mientras tanto.',
  _edc_erro_valor: 'Indique un importe mayor que cero.', _edc_erro_nome: 'Escriba el nombre.',
  _edc_erro_prazo: 'El plazo es un número de días (0 a 999).', empresa_resultado: 'Resultado del mes',
  empresa_mes_anterior: 'Anterior', empresa_mes_seguinte: 'Siguiente', empresa_mes_atual: 'Mes actual',
  empresa_fretes: 'Portes', empresa_fretes_do_mes: 'Portes del mes', empresa_fretes_1: '1 porte',
  empresa_fretes_n: '{0} portes', empresa_custos_1: '1 coste', empresa_custos_n: '{0} costes',
  empresa_fixos: 'Costes fijos', empresa_fixos_nota: 'Los costes que se repiten: leasing, seguros, gestoría…',
  empresa_fixos_vazio: 'Sin costes fijos registrados.', empresa_gastos: 'Gastos',
  empresa_gastos_nota: 'Gastos del mes y compras del camión (sin la parte de casa)',
  empresa_sobra: 'Sobrante del mes',
  empresa_nota_gestao: 'Cuentas de gestión, sin IVA ni impuestos. Las monedas distintas no se convierten.',
  empresa_por_cobrar: 'Por cobrar', empresa_por_cobrar_curto: 'por cobrar',
  empresa_faturado_por_receber: 'Facturado, por cobrar', empresa_por_faturar: 'Por facturar',
  empresa_vencidas_1: '1 factura vencida', empresa_vencidas_n: '{0} facturas vencidas',
  empresa_nada_por_cobrar: 'Nada por cobrar.', empresa_vence: 'vence el {0}', empresa_venceu: 'venció hace {0}',
  empresa_sem_vencimento: 'sin vencimiento', empresa_fatura_n: 'Factura {0}', empresa_pago_em: 'pagado el {0}',
  empresa_sem_cliente: 'Sin cliente', empresa_fretes_vazio: 'Sin portes este mes.', empresa_novo_frete: 'Nuevo porte',
  empresa_novo_cliente: 'Nuevo cliente', empresa_novo_custo: 'Nuevo coste fijo', empresa_clientes: 'Clientes',
  empresa_clientes_vazio: 'Todavía sin clientes: aparecen aquí al registrar un porte.', frete_editar: 'Porte',
  frete_cliente: 'Cliente', frete_cliente_nota: 'Un cliente nuevo queda en la lista de clientes.',
  frete_data: 'Fecha del servicio', frete_valor: 'Importe', frete_moeda: 'Moneda', frete_viagem: 'Viaje',
  frete_sem_viagem: 'Sin viaje', frete_descricao: 'Descripción',
  frete_descricao_dica: 'Ej.: Oporto → Madrid, 24 palés', frete_estado: 'Estado', frete_por_faturar: 'Por facturar',
  frete_faturado: 'Facturado', frete_pago: 'Pagado', frete_fatura_numero: 'N.º de factura',
  frete_fatura_data: 'Fecha de la factura', frete_vencimento: 'Vencimiento',
  frete_vencimento_nota: 'La fecha de la factura más el plazo del cliente, si no escribe otra.',
  frete_pago_em: 'Pagado el', frete_ficheiros: 'Factura, CMR y otros archivos',
  frete_ficheiros_nota: 'Fotos o archivos del porte.', frete_nota: 'Nota', cliente_editar: 'Cliente',
  cliente_nome: 'Nombre', cliente_nif: 'NIF', cliente_nif_curto: 'NIF {0}', cliente_prazo: 'Plazo de pago (días)',
  cliente_prazo_nota: 'Cuenta a partir de la fecha de la factura.', cliente_prazo_n: '{0} días',
  cliente_ja_existe: 'Ya existe un cliente «{0}».',
  cliente_nao_apaga: 'No se puede eliminar: tiene {0} porte(s). Elimine o cambie primero los portes.',
  custo_editar: 'Coste fijo', custo_tipo: 'Tipo', custo_descricao: 'Descripción',
  custo_descricao_dica: 'Ej.: aseguradora, contrato', custo_valor: 'Importe', custo_periodicidade: 'Se repite',
  custo_inicio: 'Desde', custo_fim: 'Hasta', custo_fim_nota: 'Vacío mientras continúe.',
  custo_erro_datas: 'La fecha de fin es anterior a la de inicio.', custo_ate: 'hasta {0}',
  custo_acabou: 'terminó el {0}', custo_no_mes: '{0} al mes', custo_leasing: 'Leasing / renting',
  custo_seguro: 'Seguro', custo_iuc: 'Impuesto de circulación', custo_inspecao: 'ITV', custo_tacografo: 'Tacógrafo',
  custo_contabilista: 'Gestoría', custo_seguranca_social: 'Seguridad Social', custo_telemovel: 'Móvil',
  custo_outro: 'Otro', periodicidade_mensal: 'Todos los meses', periodicidade_anual: 'Una vez al año',
  aviso_apagado_frete: 'Porte eliminado: {0}', aviso_apagado_cliente: 'Cliente eliminado: {0}',
  aviso_apagado_custo: 'Coste eliminado: {0}', validades_sem_data: 'Sin fecha: toque para añadirla',
  validades_caducou: 'Caducó hace {0}', validades_ok: 'Válido: faltan {0}',
  validades_pode_revalidar: 'Faltan {0}: ya puede pedir la renovación', _validades_faltam_dias: 'Faltan {0}',
  _validades_acaba_hoje: 'Caduca hoy', _validades_atencao_1: '1 pendiente', _validades_atencao_n: '{0} pendientes',
  doc_carta: 'Permiso de conducción', doc_cartao_condutor: 'Tarjeta de conductor', doc_cam: 'CAP (CQC)',
  doc_exame_medico: 'Reconocimiento médico', doc_adr: 'Certificado ADR', doc_identificacao: 'DNI',
  doc_passaporte: 'Pasaporte', doc_cartao_saude: 'Tarjeta Sanitaria Europea', doc_seguro: 'Seguro',
  documento_outro: 'Otro documento', documento_juntar: 'Añadir documento', documento_qual: 'Documento',
  documento_nome: 'Nombre', documento_nome_dica: 'Ej.: tarjeta de la empresa', documento_fotos: 'Fotos',
  documento_fotos_nota: 'La foto de la parte delantera basta para leer la caducidad.',
  documento_validade: 'Válido hasta',
  _documento_validade_cam: 'En la tarjeta de cualificación o en el código 95 del permiso.',
  documento_codigo95: 'Código 95 (CAP en el permiso)',
  documento_codigo95_nota: 'La fecha que aparece junto al código 95.',
  documento_cam_da_carta: 'El CAP está en el permiso (código 95): válido hasta {0}.',
  documento_sem_nome: 'Escriba el nombre del documento.',
  documento_sem_nada: 'Indique la caducidad o añada una foto.', revalidacao_nascimento: 'Fecha de nacimiento',
  revalidacao_carta_desde: 'Permiso desde',
  revalidacao_carta_desde_nota: 'La fecha del primer permiso (las normas cambiaron en 2013).',
  revalidacao_usar: 'Usar esta fecha',
  revalidacao_caducada: 'El permiso ha caducado: tramite ya la renovación (certificado médico y solicitud en el IMT).',
  revalidacao_pode_ja: 'Ya puede pedir la renovación: es válido hasta {0}.',
  revalidacao_pedir: 'La renovación se puede pedir a partir del {0}.',
  revalidacao_levar: 'Lleve el certificado médico (grupo 2).',
  revalidacao_levar_psicologica: 'Lleve el certificado médico y la evaluación psicológica (grupo 2, a partir de los 50 años).',
  revalidacao_seguinte: 'Después de esta, la siguiente será antes de {0} (cada 5 años hasta los 65, después cada 2).',
  revalidacao_regime_idade: 'Grupo 2 (C, CE, D): se renueva cada 5 años hasta los 65 y después cada 2.',
  revalidacao_regime_habilitacao: 'Permiso anterior al 2 de enero de 2013: confirme en el IMT las fechas del régimen antiguo.',
  revalidacao_falta: 'Indique la fecha de nacimiento para ver las próximas renovaciones.',
  revalidacao_fonte: 'Reglamento portugués de la habilitación para conducir (DL 138/2012).',
  revalidacao_cam_caducado: 'El CAP ha caducado: sin la formación continua no puede conducir profesionalmente.',
  revalidacao_cam_formacao: 'La renovación del CAP exige 35 h de formación continua, hechas antes de que caduque.',
  revalidacao_cam_geral: 'El CAP es válido 5 años; la caducidad figura en la tarjeta o en el código 95 del permiso.',
  revalidacao_difere: 'En el permiso, el código 95 es válido hasta {0}.', arquivo_titulo: 'Archivo',
  arquivo_nota: 'Contratos, recibos y otros papeles, siempre a mano.', arquivo_juntar: 'Añadir al archivo',
  arquivo_editar: 'Archivo', arquivo_ficheiros: 'Archivos', arquivo_tipo: 'Tipo', arquivo_titulo_campo: 'Título',
  arquivo_titulo_dica: 'Ej.: nómina de marzo', arquivo_data: 'Fecha',
  arquivo_sem_ficheiros: 'Añada al menos un archivo.', pessoal_contrato: 'Contrato',
  pessoal_recibo_vencimento: 'Nómina', pessoal_outro: 'Otro', compras_lista: 'Lista de la compra',
  compras_lista_de: 'Lista de la compra · {0}', compras_artigos_1: '1 artículo', compras_artigos_n: '{0} artículos',
  compras_enviar: 'Enviar la lista', compras_juntar_lista: 'Añadir a la lista',
  compras_juntar_camiao: 'Añadir al camión', compras_qtd: 'Cant.', compras_lista_vazia: 'La lista está vacía.',
  compras_no_carrinho: 'En el carro', compras_no_carrinho_nota: 'Toque para sacar del carro.',
  compras_terminar: 'Terminar la compra', compras_terminar_botao: 'Terminar', compras_habitual: 'Lo habitual',
  compras_terminar_nota: '{0} en el carro. Añada el tique: el importe va al gasto del mes.',
  compras_guardar_camiao: 'Guardar en el camión lo que he comprado', compras_editar: 'Editar {0}',
  compras_camiao: 'En el camión', compras_camiao_vazio: 'Nada guardado en el camión.',
  compras_a_vencer_1: '1 artículo a punto de caducar', compras_a_vencer_n: '{0} artículos a punto de caducar',
  compras_acabou: 'Se ha acabado', compras_acabou_rotulo: '{0} se ha acabado',
  compras_acabou_aviso: '{0} se ha acabado: ha vuelto a la lista.', compras_validade_passou: 'caducado ({0})',
  compras_validade_hoje: 'caduca hoy', compras_validade_amanha: 'caduca mañana',
  compras_validade_ate: 'consumir antes de {0}', compras_gasto: 'Gasto en compras',
  compras_gasto_nota: 'La parte de casa no cuenta como gasto del camión.',
  compras_gasto_vazio: 'Sin compras registradas este mes.', compras_registar: 'Registrar una compra',
  compras_total: 'Total', compras_idas_1: '1 compra', compras_idas_n: '{0} compras', compras_para_casa: 'Para casa',
  compras_total_camiao: 'camión: {0}', compras_casa_curto: 'casa {0}', compras_ida_sem_loja: 'Compras',
  compras_qtd_mudou: '{0}: cantidad cambiada a {1}.', compras_ja_na_lista: '{0} ya está en la lista.',
  compras_ja_esta: '{0} ya está en el camión.', compras_ja_no_camiao: '{0}: todavía queda en el camión ({1}).',
  compras_ja_na_lista_curto: 'en la lista', compras_no_camiao_curto: 'en el camión: {0}',
  compras_erro_nome: 'Escriba el nombre del artículo.', compras_erro_valor: 'Indique el importe del tique.',
  compras_erro_casa: 'La parte de casa no puede superar el importe.',
  compras_nada_no_carrinho: 'No hay nada en el carro.', compras_terminado: 'Compra registrada: {0}.',
  compras_artigo: 'Artículo', compras_nome: 'Nombre', compras_quantidade: 'Cantidad',
  compras_quantidade_dica: 'Ej.: 2, 1 kg, 6 × 1,5 L', compras_seccao: 'Sección',
  compras_validade: 'Fecha de caducidad', compras_validade_nota: 'Para avisar antes de que caduque.',
  compras_levo_sempre: 'Siempre lo llevo (habitual)', compras_tirar: 'Quitar de la lista',
  compras_tirar_curto: 'Quitar', compras_talao: 'Tique', compras_linhas: 'Líneas del tique',
  compras_linhas_nota: 'Marque lo que es para casa: la parte de casa se calcula sola.',
  compras_valor: 'Importe total', _compras_valor_nota: 'El total del tique.', compras_moeda: 'Moneda',
  compras_casa: 'Parte de casa', compras_casa_nota: 'Lo que no es para el camión (opcional).', compras_loja: 'Tienda',
  compras_loja_dica: 'Ej.: Mercadona, Lidl', compras_data: 'Fecha', aviso_apagado_artigo: '{0} quitado',
  aviso_apagada_compra: 'Compra eliminada: {0}',
  compras_habitual_nota: 'Elija qué añadir a la lista. Los artículos marcados «siempre lo llevo» aparecen aquí.',
  compras_juntar_escolhidos: 'Añadir a la lista', compras_juntados: '{0} artículos añadidos a la lista.',
  compras_juntados_1: '1 artículo añadido a la lista.', compras_nada_juntado: 'Nada nuevo que añadir.',
  seccao_frescos: 'Frescos', seccao_padaria: 'Panadería', seccao_frio: 'Refrigerados', seccao_mercearia: 'Despensa',
  seccao_bebidas: 'Bebidas', seccao_higiene: 'Higiene', seccao_cabine: 'Cabina', seccao_outro: 'Otros',
  compras_palavras_frescos: 'fruta|manzana|manzanas|plátano|naranja|pera|tomate|lechuga|ensalada|cebolla|patata|zanahoria|pepino|huevos|verdura',
  compras_palavras_padaria: 'pan |panecillo|barra|bollo|bizcocho|cruasán|croissant',
  compras_palavras_frio: 'fiambre|queso|yogur|mantequilla|chorizo|salchicha|jamón|pavo|nata|carne|pollo|pescado|helado',
  compras_palavras_mercearia: 'arroz|macarrones|espaguetis|atún|alubias|garbanzos|azúcar|aceite|sal|café|infusión|galletas|cereales|sopa|conserva|frutos secos|chocolate',
  compras_palavras_bebidas: 'agua|leche|zumo|cerveza|refresco|cola|vino|bebida|gaseosa',
  compras_palavras_higiene: 'champú|gel|jabón|dentífrico|cepillo|desodorante|papel higiénico|toallitas|cuchillas|pañuelos',
  compras_palavras_cabine: 'detergente|estropajo|bolsas|papel de cocina|platos|vasos|cubiertos|gas|pilas|mechero|cerillas|limpia',
  artigo_agua: 'Agua', artigo_leite: 'Leche', artigo_sumos: 'Zumos', artigo_cafe: 'Café', artigo_pao: 'Pan',
  artigo_pao_forma: 'Pan de molde', artigo_fruta: 'Fruta', artigo_tomate: 'Tomates', artigo_salada: 'Ensalada',
  artigo_ovos: 'Huevos', artigo_fiambre: 'Jamón de York', artigo_queijo: 'Queso', artigo_iogurtes: 'Yogures',
  artigo_manteiga: 'Mantequilla', artigo_chourico: 'Chorizo', artigo_salsichas: 'Salchichas', artigo_atum: 'Atún',
  artigo_massa: 'Pasta', artigo_arroz: 'Arroz', artigo_feijao: 'Alubias', artigo_sopa: 'Sopa',
  artigo_bolachas: 'Galletas', artigo_cereais: 'Cereales', artigo_frutos_secos: 'Frutos secos',
  artigo_acucar: 'Azúcar', artigo_azeite: 'Aceite de oliva', artigo_papel_higienico: 'Papel higiénico',
  artigo_gel_banho: 'Gel de baño', artigo_pasta_dentes: 'Pasta de dientes', artigo_toalhitas: 'Toallitas',
  artigo_papel_cozinha: 'Papel de cocina', artigo_sacos_lixo: 'Bolsas de basura',
  artigo_detergente_loica: 'Lavavajillas', artigo_pratos_copos: 'Platos y vasos',
  artigo_gas_fogareiro: 'Gas del hornillo', compras_embalagens_agua: '6 × 1,5 L|5 L|12 × 0,5 L',
  compras_embalagens_leite: '1 L|6 × 1 L', compras_embalagens_sumos: '1 L|6 × 0,2 L',
  compras_embalagens_cafe: '250 g|10 cápsulas', compras_embalagens_fruta: '1 kg|6', compras_embalagens_ovos: '6|12',
  compras_embalagens_iogurtes: '4|8', compras_embalagens_atum: '3 latas|6 latas',
  compras_embalagens_massa: '500 g|1 kg', compras_embalagens_arroz: '1 kg|500 g',
  compras_embalagens_papel_higienico: '4 rollos|12 rollos', compras_embalagens_gas_fogareiro: '1|4',
  ler_nota_compra: 'Haga una foto al tique: el importe, la tienda y las líneas se rellenan solos.',
  ler_nota_ficheiros: 'Fotos, PDF u otros archivos.',
  relatorio_meses: 'enero|febrero|marzo|abril|mayo|junio|julio|agosto|septiembre|octubre|noviembre|diciembre',
  folha_titulo: 'Hoja de servicio', folha_periodo: '{0} a {1}', folha_configurar: 'Configurar en el perfil',
  folha_sem_modelo: 'Indique en el perfil cómo le pagan (sueldo, kilómetros o viajes) para ver aquí la hoja del mes.',
  folha_ordenado: 'Sueldo', folha_ordenado_base: 'Sueldo base', folha_ordenado_nota: 'mensual',
  folha_km: 'Kilómetros', folha_km_sem_leitura: 'falta la lectura del cuentakilómetros',
  folha_valor_km: '{0} × {1}/km', folha_km_conta: 'por el cuentakilómetros', folha_km_viagens: 'por los viajes',
  folha_km_previstos: 'Hay viajes sin lectura del cuentakilómetros: cuentan los kilómetros previstos.',
  folha_km_proibido: 'Atención: pagar por kilómetro a un conductor asalariado puede no estar permitido ({0}).',
  folha_km_camioes: 'Una línea por cada camión usado en el periodo.', folha_viagens: 'Viajes',
  folha_fins_semana: 'Viajes en fin de semana', folha_feriados: 'Viajes en festivos',
  folha_valor_viagens: '{0} × {1}',
  folha_feriados_sem_lista: 'Sin lista de festivos para el país del contrato: los viajes en festivos cuentan como normales.',
  folha_dias: 'Días con trabajo', folha_total: 'Total previsto (bruto)',
  folha_total_combinado: 'Total previsto: base y viajes (bruto)',
  folha_minimo_falta: 'El sueldo queda {0} por debajo del salario mínimo ({1}).',
  folha_simulacao: 'Simulación: importes brutos, antes de retenciones e impuestos. Lo que vale es la nómina de la empresa.',
  folha_falta_inicio: 'Falta la lectura del cuentakilómetros al inicio de la hoja.', folha_dar_inicio: 'Iniciar',
  folha_por_fechar: 'La hoja de {0} está sin cerrar.', folha_fecha_hoje: 'La hoja se cierra hoy.',
  folha_fechar: 'Cerrar la hoja', folha_fechar_guardar: 'Cerrar y guardar',
  folha_relatorio_pronto: 'Hoja de {0} cerrada: genere el informe para la empresa.',
  folha_fechada_em: 'Cerrada el {0}.', folha_corrigir: 'Corregir el último cierre', folha_fechadas: 'Hojas cerradas',
  folha_km_fechada: '{0}', folha_inicio_titulo: 'Inicio de la hoja', folha_inicio: 'Empezar',
  folha_camiao: 'Matrícula', folha_leitura: 'Cuentakilómetros al inicio',
  folha_inicio_nota: 'La lectura del cuentakilómetros desde la que empieza a contar la hoja.',
  folha_inicio_sugestao: 'Última lectura conocida: {0} ({1})',
  folha_erro_leitura: 'Indique la lectura del cuentakilómetros (en km, sin decimales).',
  folha_fechar_titulo: 'Cerrar la hoja', folha_corrigir_titulo: 'Corregir el cierre', folha_modo: 'Kilómetros',
  folha_modo_conta_km: 'Por el cuentakilómetros', folha_modo_total: 'Total del periodo',
  folha_leitura_fecho: 'Cuentakilómetros al cierre', folha_total_km: 'Kilómetros en el periodo',
  folha_foto: 'Foto del cuentakilómetros',
  folha_foto_nota: 'Una foto del cuentakilómetros sirve de prueba y rellena la lectura.',
  folha_fechar_nota: 'Compruebe los kilómetros y cierre: los importes quedan guardados.',
  folha_fechar_nota_atrasada: 'Este periodo terminó hace unos días: compruebe los kilómetros con cuidado.',
  folha_ultima_conhecida: 'última conocida: {0} ({1})', folha_reabrir: 'Reabrir la hoja',
  folha_reabrir_confirmar: 'Toque otra vez para reabrir',
  folha_erro_total: 'Indique el total de kilómetros del periodo.',
  folha_erro_inicio: 'Falta la lectura inicial del camión {0}.',
  folha_erro_menor: 'La lectura final ({0}) es menor que la inicial ({1}).',
  folha_erro_periodo: 'Este periodo todavía no ha empezado.', folha_previa: '{0} · total previsto {1}',
  folha_confirmar_muitos: '{0} en un solo periodo es mucho: compruebe las lecturas.',
  folha_confirmar_cedo: 'El periodo no termina hasta el {0}: ¿cerrar ya?',
  folha_fechada_aviso: 'Hoja de {0} cerrada: {1}', folha_corrigida_aviso: 'Cierre de {0} corregido: {1}',
  aviso_folha_reaberta: 'Hoja de {0} reabierta', planos_gratis: 'Gratis: informes del día y de la semana en PDF.',
  planos_gratis_acabou: 'Gratis: la prueba ha terminado.',
  planos_experiencia: 'Prueba gratuita: todo abierto hasta {0}.', planos_motorista: 'Plan Conductor',
  planos_autonomo: 'Plan Autónomo', planos_dupla: 'Plan Equipo', planos_vitalicio: 'Plan vitalicio',
  planos_renova: 'se renueva el {0}', planos_acaba: 'termina el {0}',
  planos_nota: 'Con un plan: informes de la quincena y del mes, hoja de cálculo, resumen, gastos e importes por cobrar.',
  cadeado_titulo: 'Necesita un plan', cadeado_titulo_sem_conta: 'Cree una cuenta',
  cadeado_sem_conta: 'Con una cuenta tiene {0} días de prueba con todo abierto.',
  cadeado_criar_conta: 'Iniciar sesión o crear cuenta',
  cadeado_experiencia: 'Prueba gratuita: todo abierto hasta {0}.',
  cadeado_experiencia_acabou: 'La prueba gratuita terminó el {0}.',
  cadeado_sem_plano: 'Esta parte está en los planes de pago.',
  cadeado_preco: 'Los precios están en la página de los planes.', cadeado_ver_planos: 'Ver los planes',
  cadeado_mes: 'Informe del mes', cadeado_quinzena: 'Informe de la quincena',
  cadeado_excel: 'Hoja de cálculo (Excel)', cadeado_resumo: 'Resumen', cadeado_conducao_dias: 'Días de conducción',
  cadeado_conducao: 'Conducción', cadeado_despesas: 'Gastos', cadeado_a_receber: 'Importes por cobrar',
  cadeado_simulado: 'Con un plan, este informe incluye también: {0}.', exportar_titulo: 'Exportar',
  exportar_botao: 'Exportar', exportar_nota: 'Elija el periodo y el formato.', exportar_qual: 'Periodo',
  exportar_nota_gratis: 'Gratis: día y semana en PDF. Quincena, mes y hoja de cálculo con un plan.',
  exportar_tipo_dia: 'Día', exportar_tipo_semana: 'Semana', exportar_tipo_quinzena: 'Quincena',
  exportar_tipo_mes: 'Mes', exportar_folha: 'Hoja', exportar_hoje: 'Hoy · {0}', exportar_ontem: 'Ayer · {0}',
  exportar_esta_semana: 'Esta semana · {0}', exportar_semana_passada: 'Semana pasada · {0}',
  exportar_estas_semanas: 'Estas dos semanas · {0} a {1}', exportar_atual: 'Actual · {0}',
  exportar_anterior: 'Anterior · {0}', exportar_pdf: 'PDF para la empresa',
  exportar_pdf_nota: 'Tiempos, descansos y viajes, listo para enviar.', exportar_pdf_pessoal: 'PDF personal',
  exportar_pdf_pessoal_nota: 'Para usted: con las notas y lo que pagó de su bolsillo.',
  exportar_excel: 'Hoja de cálculo', exportar_excel_nota: 'Para abrir en Excel o en LibreOffice.',
  exportar_a_fazer: 'Preparando el archivo…', exportar_falhou: 'No se ha podido preparar el archivo.',
  exportar_pronto: 'Listo: {0}', exportar_partilhar: 'Compartir', exportar_guardar: 'Guardar',
  exportar_fechar: 'Cerrar', relatorio_titulo: 'Informe de {0}', relatorio_titulo_dia: 'Informe del día {0}',
  relatorio_titulo_semana: 'Informe de la semana {0}', relatorio_titulo_quinzena: 'Informe de la quincena {0}',
  relatorio_duas_semanas: 'Informe de dos semanas {0}', relatorio_folha: 'Hoja de servicio {0}',
  relatorio_pessoal_titulo: '{0} (personal)', relatorio_pessoal_ficheiro: 'personal', relatorio_mes: '{0} de {1}',
  relatorio_semana_de: '{0} a {1}', relatorio_periodo_quinzena: '{0} a {1} de {2}',
  relatorio_folha_aberta: '{0} (sin cerrar)', relatorio_registos: 'Registros', relatorio_tempos: 'Tiempos por día',
  relatorio_tempos_nota: 'Trabajo = conducción + otros trabajos (Directiva 2002/15/CE).',
  relatorio_repousos: 'Descansos',
  relatorio_repousos_nota: 'Descansos diarios y semanales (Reg. (CE) 561/2006, art. 8).',
  relatorio_dias: 'Días de conducción',
  relatorio_dias_nota: 'Conducción diaria: 9 h, 10 h hasta dos veces por semana (art. 6, apdo. 1).',
  relatorio_dias_curto: 'Días con trabajo', relatorio_viagens: 'Viajes', relatorio_gastos: 'Gastos',
  relatorio_clientes: 'Por cobrar', relatorio_clientes_nota: 'Portes aún por cobrar.', relatorio_folha_curta: 'Hoja',
  relatorio_resumo: 'Resumen', relatorio_anexos: 'Fotos', relatorio_ficheiros_fora: 'Otros archivos',
  relatorio_ficheiros_fora_nota: 'Archivos adjuntos que no son fotos: se envían aparte.', relatorio_col_dia: 'Día',
  relatorio_col_data: 'Fecha', relatorio_col_inicio: 'Inicio', relatorio_col_fim: 'Fin', relatorio_col_tipo: 'Tipo',
  relatorio_col_duracao: 'Duración', relatorio_col_onde: 'Dónde', relatorio_col_nota: 'Nota',
  relatorio_col_trabalho: 'Trabajo', relatorio_col_limite: 'Límite', relatorio_col_estado: 'Estado',
  relatorio_col_rota: 'Ruta', relatorio_col_camiao: 'Camión', relatorio_col_km: 'Km', relatorio_col_o_que: 'Qué',
  relatorio_col_valor: 'Importe', relatorio_col_pago: 'Pagado por', relatorio_col_fotos: 'Fotos',
  relatorio_col_cliente: 'Cliente', relatorio_col_ate: 'Vence', relatorio_col_ficheiro: 'Archivo',
  relatorio_col_de_que: 'De qué', relatorio_total: 'Total', relatorio_total_simulado: 'Total previsto (simulación)',
  relatorio_total_eur_bolso: 'Pagado de su bolsillo', relatorio_a_decorrer: 'en curso',
  relatorio_terminada: 'terminado', relatorio_rep_regular: 'Diario normal', relatorio_rep_reduzido: 'Diario reducido',
  relatorio_rep_fracionado: 'Diario fraccionado', relatorio_rep_equipa: 'Diario en equipo',
  relatorio_rep_semanal: 'Semanal normal', relatorio_rep_semanal_reduzido: 'Semanal reducido',
  relatorio_dia_ok: 'dentro del límite', relatorio_dia_alargado: 'ampliado (n.º {0} de la semana)',
  relatorio_dia_acima: 'por encima del límite', relatorio_abastecimento: 'Repostaje', relatorio_despesa: 'Gasto',
  relatorio_viagem: 'Viaje', relatorio_frete: 'Porte', relatorio_compra: 'Compra', relatorio_anexo: 'Adjunto',
  relatorio_conta_km_folha: 'Cuentakilómetros {0}', relatorio_sem_tempos: 'Sin tiempos registrados en este periodo.',
  relatorio_sem_repousos: 'Sin descansos en este periodo.', relatorio_sem_dias: 'Sin conducción en este periodo.',
  relatorio_sem_viagens: 'Sin viajes en este periodo.', relatorio_sem_gastos: 'Sin gastos en este periodo.',
  relatorio_sem_pessoais: 'Sin gastos personales.', relatorio_sem_a_receber: 'Nada por cobrar.',
  relatorio_pagina: 'Página {0} de {1}', relatorio_rodape: 'Hecho con WelvoTo el {0}',
  rodape_local: 'datos guardados en este móvil', rodape_nuvem: 'datos de la cuenta {0}',
  rodape_tacografo: 'incluye registros del tacógrafo', rota_titulo: 'Ruta', rota_pedida: 'Calculada: {0}',
  rota_aproximada: 'Distancias aproximadas, en línea recta.',
  rota_por_estrada: 'Distancias por carretera, desde donde está.',
  rota_sem_viagem: 'Sin viaje en curso. Cree el viaje con el origen, las paradas y el destino para ver la ruta.',
  rota_sem_conta: 'La ruta, las áreas y los avisos de la carretera vienen de la nube: inicie sesión en su cuenta para verlos.',
  rota_a_procurar: 'Buscando los lugares en el mapa…', rota_a_calcular: 'Calculando la ruta…',
  rota_a_ler: 'Leyendo las áreas y los avisos de la carretera…', rota_recalcular: 'Recalcular',
  rota_abrir_maps: 'Abrir en Maps', rota_erro_sessao: 'La sesión ha caducado: vuelva a iniciar sesión en la cuenta.',
  rota_erro_sem_rota: 'No se ha podido calcular la ruta.',
  rota_erro_rede: 'Sin conexión: la ruta se calculará cuando haya conexión.',
  rota_erro_sem_destino: 'No se ha encontrado en el mapa ninguna parada del viaje: revise los nombres en el viaje.',
  rota_erro_sem_partida: 'No se sabe desde dónde sale: active la ubicación o indique el origen del viaje.',
  rota_erro_nao_encontrado: 'Lugar no encontrado en el mapa.',
  rota_erro_muitas: 'Demasiadas solicitudes: inténtelo dentro de un rato.',
  rota_erro_pedido: 'El servicio de rutas ha rechazado la solicitud.',
  rota_erro_desligada: 'El cálculo de rutas está desactivado de momento.',
  rota_erro_servico: 'El servicio de rutas ha fallado: inténtelo más tarde.',
  rota_sem_mapa: 'No encontrados en el mapa: {0}', rota_destino_mapa: 'Destino en el mapa: {0}',
  rota_faltam: 'Faltan', rota_faltam_nota: 'hasta {0}', rota_paises: 'Países', rota_medidas: 'Camión',
  rota_medidas_adr: 'Ruta para mercancías peligrosas (ADR)', rota_parar_titulo: 'Dónde parar',
  rota_parar_pausa: 'Pausa de {0}', rota_parar_pausa_ja: 'La pausa es ya: pare en la próxima área.',
  rota_parar_fim_dia: 'Fin de la conducción diaria', rota_parar_fim_semana: 'Fin de la conducción semanal',
  rota_parar_fim_repouso: 'Descanso diario', rota_parar_fim_ja: 'Ya no puede conducir: pare en la próxima área.',
  rota_parar_daqui: 'Dentro de {0} de conducción, a {1}',
  rota_parar_chegas: 'Llega al final de la ruta antes ({0} de conducción, a {1})',
  rota_parar_sem_areas: 'No hay áreas conocidas en la ruta antes de este punto.',
  rota_parar_nota: 'Calculado a {0} km/h de media, conduciendo sin parar.',
  rota_parar_equipa: 'En equipo: la disponibilidad junto al que conduce cuenta como pausa.',
  rota_parar_fora_561: 'Línea regular de hasta 50 km: sin pausas ni descansos del Reglamento 561 que planificar.',
  rota_frente_titulo: 'En la carretera, más adelante', rota_frente_sub: 'Próximos {0} km',
  rota_frente_vazio: 'Nada señalado más adelante en la parte de la ruta ya leída.',
  rota_credito: 'Datos de carreteras: © colaboradores de OpenStreetMap',
  rota_limite_altura: 'Altura máxima {0} m: {1}, a {2}', rota_limite_peso: 'Peso máximo {0} t: {1}, a {2}',
  rota_pendente_descida: 'Bajada del {0} %: {1}, a {2}', rota_pendente_subida: 'Subida del {0} %: {1}, a {2}',
  rota_tipo_servico: 'Área de servicio', rota_tipo_parque: 'Aparcamiento para pesados',
  rota_tipo_repouso: 'Área de descanso', rota_tipo_posto_pesados: 'Gasolinera para pesados', rota_etq_pago: 'de pago',
  rota_etq_gratis: 'gratis', rota_etq_vigiado: 'vigilado', rota_etq_lugares: '{0} plazas',
  rota_etq_sentido: 'sentido {0}', rota_etq_adblue: 'AdBlue', rota_etq_pesados: 'gasóleo para pesados',
  rota_servico_duche: 'duchas', rota_servico_restaurante: 'restaurante', rota_servico_wc: 'WC',
  dupla_titulo_janela: 'Equipo de conductores',
  dupla_como_funciona: 'Dos conductores en el mismo camión, cada uno con su cuenta. En equipo, uno de los móviles queda como móvil del camión: registra y muestra los tiempos de los dos, y el GPS del otro queda en pausa.',
  dupla_convidar_titulo: 'Invitar a un compañero',
  dupla_convidar_nota: 'Cree un código y déselo al compañero. El código es válido 24 horas.',
  dupla_codigo_criado: 'Su código: {0}. El compañero introduce este código en su móvil.',
  dupla_criar_codigo: 'Crear código', dupla_aceitar_titulo: 'Tengo el código de un compañero',
  dupla_codigo: 'Código (8 letras o cifras)', dupla_ligar_botao: 'Conectar', dupla_desligar: 'Desconectar el equipo',
  dupla_ligado_a: 'En equipo con {0} desde {1}.', dupla_ligou: 'Equipo conectado con {0}.',
  dupla_desligou: 'Equipo desconectado.', dupla_erro_codigo: 'El código tiene 8 letras o cifras.',
  dupla_erro_codigo_invalido: 'Código no válido o caducado. Pida uno nuevo al compañero.',
  dupla_erro_codigo_proprio: 'Este código es suyo: tiene que ser el compañero quien lo introduzca en su móvil.',
  dupla_erro_ja_em_dupla: 'Uno de ustedes ya está en un equipo. Desconéctelo primero.',
  dupla_precisa_conta: 'Para conectar un equipo, inicie sesión en su cuenta (Perfil › Cuenta).',
  dupla_erro_rede: 'Sin conexión a internet. Inténtelo de nuevo cuando tenga cobertura.',
  dupla_erro_outro: 'No ha sido posible. Inténtelo de nuevo.', dupla_ligar: 'Equipo con un compañero',
  dupla_ligar_nota: 'Conecte su cuenta con la de un compañero para ver los tiempos de los dos en el mismo camión.',
  dupla_com: 'Equipo con {0}', dupla_contas_desde: 'En equipo desde {0}.', dupla_camiao: 'Móvil del camión',
  dupla_camiao_regista: 'Este móvil registra y muestra los tiempos de los dos.',
  dupla_colega_regista: 'El móvil de {0} es el del camión: el GPS de este queda en pausa.',
  dupla_camiao_ligar: 'Actívelo en uno de los dos móviles: ese registra y muestra los tiempos de los dos.',
  gps_titulo: 'GPS automático', gps_canal: 'GPS automático', gps_canal_avisos: 'Preguntas del GPS',
  gps_desligar: 'Desactivar',
  gps_recusado: 'Sin permiso para la ubicación precisa, el GPS automático no funciona. Permítala en los ajustes de Android.',
  gps_explicacao: 'Cuando está activado, marca la conducción cuando el camión se mueve y, cuando se para, pregunta qué está haciendo.',
  gps_explicacao_passageiros: 'Cuando está activado, marca la conducción cuando el vehículo se mueve y, cuando se para, pregunta qué está haciendo.',
  gps_ligado_espera: 'Activado: esperando la señal GPS…', gps_ligado_sinal: 'Activado: señal GPS con ±{0} m',
  gps_ligado_andar: 'Activado: circulando a {0} km/h', gps_ligado_parado: 'Activado: parado desde {0} ({1})',
  gps_buraco: 'Activado: sin señal GPS desde {0}',
  gps_por_outro: 'En pausa: quien registra es el móvil del camión ({0}).',
  gps_fora: 'Fuera del camión desde {0}: el GPS no marca nada.',
  gps_fora_pergunta: 'Está fuera del camión. Cuando vuelva, avise aquí.', gps_voltei: 'He vuelto al camión',
  gps_sair: 'He salido del camión',
  gps_sair_nota: 'Mientras esté fuera, los desplazamientos (a pie, en taxi…) no cuentan como conducción.',
  gps_pergunta_parado: 'Parado desde {0}: ¿qué está haciendo? La respuesta cuenta desde esa hora.',
  gps_estou_a_trabalhar: 'Estoy trabajando', gps_ok: 'Sigo conduciendo',
  gps_quem_conduz: 'El camión está en marcha: ¿quién va al volante?', gps_vou_volante: 'Voy yo al volante',
  gps_vou_lado: 'Voy al lado', gps_passar_volante: 'He pasado el volante',
  gps_repouso_a_andar: 'Está en descanso y el vehículo se mueve. ¿Va conduciendo?',
  gps_estou_a_conduzir: 'Estoy conduciendo', gps_nao_conduzo: 'No conduzco (ferry, tren…)',
  gps_pausa_interrompida: 'La pausa se interrumpió a los {0}: solo cuentan las pausas de al menos 15 min.',
  gps_lugar: 'Parado desde {0} ({1}). Si es el descanso, márquelo desde esa hora.',
  gps_lugar_em: 'Parado en {0} desde {1} ({2}). Si es el descanso, márquelo desde esa hora.',
  gps_mudar_repouso: 'Cambiar a descanso',
  km_proibido_561: 'Reg. (CE) 561/2006, art. 10, apdo. 1: prohibido cuando pone en peligro la seguridad vial',
  km_proibido_de: 'Fahrpersonalgesetz, § 3, y Reg. (CE) 561/2006, art. 10'
};
TEXTOS.fr = {
  _dur: '{0} h {1}', _data: '{0}/{1}/{2}', _data_curta: '{0}/{1}', _dia_hora: '{0}, {1}', _amanha: 'demain',
  _ontem: 'hier', _dias_semana: 'dim.|lun.|mar.|mer.|jeu.|ven.|sam.', _decimal: ',', _milhar: ' ',
  agora_titulo: 'Maintenant', agora_marcar: 'Saisir une activité', agora_sem_registo: 'Aucune activité saisie',
  agora_desde: 'depuis {0} · {1}', agora_de: '{0} sur {1}', agora_corrigir: 'Corriger l\'heure de début',
  botao_conducao: 'Conduite', botao_outro_trabalho: 'Autre tâche', botao_disponibilidade: 'Disponibilité',
  botao_pausa: 'Pause', botao_repouso: 'Repos', tipo_conducao: 'Conduite', tipo_outro_trabalho: 'Autre tâche',
  tipo_disponibilidade: 'Disponibilité', tipo_pausa: 'Pause', tipo_repouso: 'Repos', legenda_conducao: 'Conduite',
  legenda_outro_trabalho: 'Autre tâche', legenda_disponibilidade: 'Disponibilité', legenda_pausa: 'Pause',
  legenda_repouso: 'Repos', legenda_descanso: 'Aucun enregistrement (repos)',
  anel_seguida: 'Conduite depuis la dernière pause', anel_pausa: 'Pause', anel_repouso: 'Repos',
  corrigir_titulo: 'Corriger l\'heure de début',
  corrigir_texto: '{0} compté depuis {1}. Indiquez l\'heure exacte à laquelle vous avez commencé.',
  corrigir_erro: 'Choisissez une heure entre {0} et {1}.',
  editar_erro_futuro: 'L\'heure ne peut pas être dans le futur.', janela_guardar: 'Enregistrer',
  janela_cancelar: 'Annuler', aviso_marcado: 'Saisi : {0}, à {1}', aviso_retomado: 'Repris : {0}, depuis {1}',
  aviso_desfazer: 'Annuler', dupla_titulo: 'Conduite en multiéquipage',
  dupla_nota: 'Deux conducteurs à bord : repos journalier de 9 h par période de 30 h, et la disponibilité à côté du conducteur compte comme pause.',
  dupla_eu: 'Moi', dupla_o_colega: 'Le collègue', dupla_ao_volante: 'au volant', dupla_ao_lado: 'à côté',
  dupla_conduz_a_seguir: 'conduit ensuite', dupla_pode_conduzir: 'peut conduire', dupla_seguida: 'Conduite continue',
  dupla_conduzido_hoje: 'Conduit aujourd\'hui', dupla_zero_pausa: 'doit faire une pause',
  dupla_zero_dia: 'plus de conduite journalière', dupla_zero_semana: 'plus de conduite hebdomadaire',
  dupla_passa_colega: 'Passer le volant au collègue', dupla_passo_eu: 'Je prends le volant',
  dupla_camiao_nota: 'Les temps des deux membres d\'équipage de ce camion, comptés en multiéquipage.',
  dupla_jornada_inicio: 'Journée depuis {0}', dupla_jornada_fim: 'Repos à commencer avant {0}',
  servico_titulo: 'Service en cours', servico_passageiros_regular: 'Ligne régulière',
  servico_passageiros_ocasional: 'Service occasionnel', osm_credito: '© contributeurs d\'OpenStreetMap',
  heroi_vazio: 'Aucun enregistrement pour l\'instant',
  heroi_vazio_detalhe: 'Saisissez l\'activité en cours pour commencer à compter les temps.',
  heroi_livre: 'Vous pouvez conduire', heroi_livre_por_pausa: 'Vous pouvez conduire jusqu\'à la pause',
  heroi_livre_por_dia: 'Vous pouvez conduire jusqu\'à la fin de la journée',
  heroi_livre_por_semana: 'Vous pouvez conduire jusqu\'à la limite hebdomadaire',
  heroi_zero: 'Vous ne pouvez pas conduire', heroi_zero_por_pausa: 'Faites d\'abord la pause',
  heroi_zero_por_dia: 'Limite de conduite journalière atteinte',
  heroi_zero_por_semana: 'Limite de conduite hebdomadaire atteinte', heroi_as: 'jusqu\'à {0}',
  heroi_falta: 'fin : {0}', heroi_pausa: 'Pause : reste', heroi_pausa_feita: 'Pause effectuée : vous pouvez conduire',
  heroi_repouso_diario: 'Repos journalier : reste', heroi_repouso_reduzido: 'Repos réduit : reste',
  heroi_repouso_fracionado: '2e partie du repos : reste', heroi_repouso_equipa: 'Repos en multiéquipage : reste',
  heroi_repouso_semanal: 'Repos hebdomadaire : reste', heroi_repouso_feito: 'Repos effectué',
  heroi_repouso_reduzido_tipo: 'Compte comme repos réduit : moins de 11 h dans les 24 h.',
  heroi_semanal_regular: 'Hebdomadaire normal (45 h) : {0}',
  heroi_semanal_reduzido: 'Hebdomadaire réduit (24 h) : {0}',
  heroi_semanal_apos_12dias: 'Après les 12 jours : 45 h + 24 h d\'affilée', heroi_daqui_pausa: 'dans {0}',
  heroi_daqui_fim_dia: 'dans {0}', heroi_daqui_fim_semana: 'dans {0}', heroi_daqui_rd_regular: 'dans {0}',
  heroi_daqui_rd_reduzido: 'dans {0}', heroi_daqui_rd_fracionado: 'dans {0}', heroi_daqui_rd_equipa: 'dans {0}',
  heroi_daqui_rs: 'dans {0}', heroi_daqui_compensacao: 'dans {0}', heroi_atraso_pausa: 'en retard de {0}',
  heroi_atraso_fim_dia: 'dépassé depuis {0}', heroi_atraso_fim_semana: 'dépassé depuis {0}',
  heroi_atraso_rd_regular: 'repos en retard de {0}', heroi_atraso_rd_reduzido: 'repos en retard de {0}',
  heroi_atraso_rd_fracionado: 'repos en retard de {0}', heroi_atraso_rd_equipa: 'repos en retard de {0}',
  heroi_atraso_rs: 'repos hebdomadaire en retard de {0}', heroi_atraso_compensacao: 'en retard de {0}',
  seguir_titulo: 'À venir', seguir_nota: 'Heures prévues si vous continuez à conduire sans arrêt.',
  seguir_vazio: 'Rien à respecter pour l\'instant.', seguir_pausa: 'Pause de 45 min (ou 15 + 30)',
  seguir_pausa_parte2: 'Pause de 30 min (2e partie)', seguir_pausa_completa: 'Pause effectuée',
  seguir_repouso_completo: 'Repos de {0} effectué', seguir_fim_dia: 'Fin de la conduite journalière ({0})',
  seguir_fim_semana: 'Fin de la conduite hebdomadaire ({0})',
  seguir_rd_regular: 'Commencer le repos journalier de 11 h',
  seguir_rd_reduzido: 'Début au plus tard d\'un repos réduit de 9 h (reste {0})',
  seguir_rd_fracionado: 'Commencer la 2e partie du repos (9 h)',
  seguir_rd_equipa: 'Commencer le repos journalier de 9 h (multiéquipage)',
  seguir_rs: 'Commencer le repos hebdomadaire ({0})',
  seguir_compensacao: 'Compenser {0} de repos hebdomadaire réduit', seguir_atrasado: 'En retard', instr_de: 'sur {0}',
  instr_as: 'à {0}', instr_dia: 'Conduite aujourd\'hui', instr_semana: 'Conduite de la semaine',
  instr_duas_semanas: 'Conduite sur deux semaines', instr_em_fim_dia: 'fin si vous continuez : {0}',
  instr_parte2: '15 min déjà faites : reste 30 min de pause', instr_pausa_completa: 'terminée : {0}',
  instr_pausa_feita: 'pause effectuée', instr_pausa_noite: 'Entre 22:00 et 06:00 : 3 h de conduite continue',
  instr_em_repouso: 'En repos', instr_em_rd: 'Début du repos journalier avant',
  instr_em_rs: 'Début du repos hebdomadaire avant', instr_repouso_completo: 'terminé : {0}',
  instr_repouso_feito: 'repos journalier effectué', instr_repouso_semanal_completo: 'terminé : {0}',
  instr_repouso_semanal_feito: 'repos hebdomadaire effectué', instr_semanal_regular: 'doit être normal (45 h)',
  nivel_aviso: 'Attention', nivel_forte: 'Presque à la limite', nivel_excedido: 'Limite dépassée',
  medidor_faltam: 'reste {0}', medidor_passou: 'dépassé de {0}',
  alerta_seguida: 'Plus que {0} avant les {1} de conduite continue : faites une pause de 45 min.',
  alerta_seguida_excedido: '{0} au-delà des {1} de conduite continue sans la pause de 45 min.',
  alerta_seguida_parte: '15 min de pause déjà faites : plus que {0} avant les {1} ; la 2e partie doit durer 30 min.',
  alerta_seguida_parte_excedido: '{0} au-delà des {1} sans la 2e partie de la pause (30 min).',
  alerta_seguida_noturna: 'Entre 22:00 et 06:00, avec la dérogation des 12 jours, vous ne pouvez conduire que {1} d\'affilée : reste {0}.',
  alerta_seguida_noturna_excedido: '{0} au-delà des {1} de conduite de nuit continue autorisées avec la dérogation des 12 jours.',
  alerta_dia: 'Reste {0} de conduite journalière. Jours prolongés à 10 h encore disponibles cette semaine : {1}.',
  alerta_dia_excedido: 'Limite de conduite journalière dépassée de {0}.',
  alerta_semana: 'Plus que {0} avant la limite de {1} de conduite.',
  alerta_semana_excedido: 'Limite de {1} de conduite dépassée de {0}.',
  alerta_repouso_diario: 'Le repos journalier doit commencer avant {0}.',
  alerta_repouso_diario_excedido: 'Le repos journalier est en retard de {0}.',
  alerta_repouso_diario_25h: '11 h ne tiennent plus dans les 24 h : le repos compte comme réduit (9 h) et doit commencer avant {0}.',
  alerta_repouso_diario_25h_excedido: 'Déjà {0} repos réduits depuis le dernier repos hebdomadaire : le maximum est 3.',
  alerta_repouso_semanal: 'Le repos hebdomadaire ({1}) doit commencer avant {0}.',
  alerta_repouso_semanal_excedido: 'Le repos hebdomadaire est en retard de {0}.',
  alerta_repouso_semanal_12dias: 'Avec la dérogation des 12 jours, le repos hebdomadaire ({1}) doit commencer avant {0}.',
  alerta_repouso_semanal_12dias_excedido: 'Les 12 jours sont dépassés : le repos hebdomadaire est en retard de {0}.',
  alerta_compensacao: 'Vous avez {0} de repos hebdomadaire réduit à compenser, en une seule fois, avant {1}.',
  alerta_compensacao_excedido: 'Le délai ({1}) pour compenser {0} de repos hebdomadaire réduit est dépassé.',
  alerta_trabalho_seguido: 'Plus que {0} avant les 6 h de travail d\'affilée : faites une pause.',
  alerta_trabalho_seguido_excedido: '{0} au-delà des 6 h de travail sans pause.',
  alerta_trabalho_diario: 'Pauses sur cette journée : {0}. Avec ce temps de travail, il en faut {1}.',
  alerta_trabalho_diario_excedido: 'Pauses sur cette journée : {0}, en dessous des {1} exigées.',
  alerta_trabalho_semana: 'Plus que {0} avant les 60 h de travail de la semaine.',
  alerta_trabalho_semana_excedido: '{0} au-delà des 60 h de travail de la semaine.',
  alerta_trabalho_media: 'La moyenne hebdomadaire de travail est de {0}, au-dessus des 48 h.',
  alerta_trabalho_media_excedido: 'La moyenne de travail des 17 dernières semaines est de {0}, au-dessus des 48 h.',
  alerta_trabalho_noturno_ja: 'Travail de nuit sur cette journée : la limite est de 10 h ; reste {0}.',
  alerta_trabalho_noturno_excedido: 'Avec du travail de nuit, {0} au-delà des 10 h de travail.',
  alerta_trabalho_noturno_antes: 'Déjà {0} de travail : si vous travaillez après minuit, la journée est limitée à 10 h.',
  alerta_fora_561_titulo: 'Hors règlement 561',
  alerta_fora_561: 'Ligne régulière de voyageurs jusqu\'à 50 km : les limites européennes de conduite et de repos ne s\'appliquent pas.',
  alerta_fora_561_nota: 'Ce sont l\'horaire de service et les règles nationales qui s\'appliquent.',
  fonte_r561: 'Règl. (CE) 561/2006', fonte_art3_a: 'Règl. (CE) 561/2006, art. 3, point a)',
  fonte_art6_1: 'Règl. (CE) 561/2006, art. 6, § 1', fonte_art6_2: 'Règl. (CE) 561/2006, art. 6, § 2',
  fonte_art6_3: 'Règl. (CE) 561/2006, art. 6, § 3', fonte_art6_5: 'Règl. (CE) 561/2006, art. 6, § 5',
  fonte_art7: 'Règl. (CE) 561/2006, art. 7', fonte_art7_3: 'Règl. (CE) 561/2006, art. 7, 3e alinéa',
  fonte_art8_2: 'Règl. (CE) 561/2006, art. 8, § 2', fonte_art8_2a: 'Règl. (CE) 561/2006, art. 8, § 2, 2e alinéa',
  fonte_art8_4: 'Règl. (CE) 561/2006, art. 8, § 4', fonte_art8_5: 'Règl. (CE) 561/2006, art. 8, § 5',
  fonte_art8_6: 'Règl. (CE) 561/2006, art. 8, § 6', fonte_art8_6a: 'Règl. (CE) 561/2006, art. 8, § 6 bis',
  fonte_art16_4: 'Règl. (CE) 561/2006, art. 16, § 4', fonte_d15_art4: 'Directive 2002/15/CE, art. 4',
  fonte_d15_art5: 'Directive 2002/15/CE, art. 5', fonte_d15_art7: 'Directive 2002/15/CE, art. 7',
  avisos_ligar: 'Alertes de temps',
  avisos_corpo: 'Vous prévient avant la pause, la fin de la conduite journalière et les repos journalier et hebdomadaire.',
  avisos_bloqueado: 'Les notifications sont bloquées : autorisez-les dans les paramètres d\'Android.',
  avisos_exatos: 'Pour que les alertes arrivent à l\'heure, autorisez les alarmes exactes.',
  avisos_autorizar: 'Autoriser', avisos_canal: 'Alertes de temps', avisos_em: 'Dans {0} ({1}).',
  avisos_agora: 'Maintenant, à {0}.', avisos_titulo_hoje: 'Un document expire aujourd\'hui',
  avisos_titulo_dias: 'Un document expire dans {0}', un_dia: '{0} jour', un_dias: '{0} jours',
  validades_titulo: 'Validité des documents', validades_faltam: '{0} : valable jusqu\'au {1}.',
  validades_toca: '{0} : la validité expire aujourd\'hui.',
  _dias_longos: 'dimanche|lundi|mardi|mercredi|jeudi|vendredi|samedi', _escolhe: '—', dia_titulo: '{0}',
  dia_titulo_hoje: 'Aujourd\'hui', dia_titulo_ontem: 'Hier', dia_data: '{0} {1}', dia_hoje: 'Revenir à aujourd\'hui',
  dia_anterior: 'Jour précédent', dia_seguinte: 'Jour suivant',
  hoje_resumo: 'Conduite {0} · autres tâches {1} · disponibilité {2} · pauses et repos {3}',
  hoje_vazio: 'Rien d\'enregistré ce jour-là.', hoje_segmento: '{0} · {1} · {2}',
  registo_vazio: 'Aucun enregistrement', registo_preencher: 'Touchez pour compléter', registo_agora: 'maintenant',
  registo_sem_registo: 'Aucun enregistrement ce jour-là.', registo_adicionar: 'Ajouter un enregistrement',
  folha_tirar_relatorio: 'Générer le rapport', limites_titulo: 'Limites', medidor_dia: 'Conduite de la journée',
  medidor_dia_10h: 'peut aller jusqu\'à 10 h (jours de 10 h encore libres cette semaine : {0})',
  medidor_dia_9h: 'les deux jours de 10 h de la semaine sont déjà utilisés',
  medidor_diario_nota: 'jour prolongé à 10 h ({0}e de la semaine)', medidor_semana: 'Conduite de la semaine',
  medidor_semana_90: 'Conduite de la semaine (limite des 90 h)', medidor_semana_nota: 'du {0} au {1}',
  medidor_duas_semanas: 'Conduite sur deux semaines', medidor_duas_nota: 'semaine précédente : {0}',
  medidor_trabalho_nota: 'pauses : {0} (il en faut {1})',
  medidor_trabalho_noturno: 'Travail de la journée (avec travail de nuit)',
  medidor_noturno_nota: 'avec travail de nuit : jusqu\'à 10 h', medidor_trabalho_seguido: 'Travail d\'affilée',
  medidor_trabalho_semana: 'Travail de la semaine', medidor_trabalho_semana_nota: 'maximum 60 h par semaine',
  medidor_trabalho_semana_media: 'Moyenne hebdomadaire de travail',
  medidor_trabalho_semana_baixa_semanas: 'la moyenne porte sur 17 semaines : pour l\'instant, {0}',
  medidor_trabalho_semana_baixa: 'moyenne : {0} par semaine (semaines comptées : {1} ; jusqu\'à 48 h)',
  repousos_titulo: 'Repos', repousos_em_curso: 'Repos en cours', repousos_diario: 'Repos journalier',
  repousos_comecar_ate: 'Commencer avant {0}', repousos_para_11: '11 h d\'affilée (ou 3 h + 9 h)',
  repousos_pode_reduzir: 'ou 9 h (réduit) à commencer avant {0} : reste {1} repos réduits',
  repousos_fracionado: 'fractionné : la 2e partie doit durer 9 h',
  repousos_equipa: 'en multiéquipage : 9 h par période de 30 h',
  repousos_reduzidos: 'Repos journaliers réduits depuis le dernier repos hebdomadaire',
  repousos_semanal: 'Repos hebdomadaire', repousos_semanal_ate: 'Commencer avant {0}',
  repousos_sem_semanal: 'On ne sait pas encore quand a eu lieu le dernier',
  repousos_tem_regular: 'doit être normal (45 h)', repousos_compensar: 'Compenser {0} d\'hebdomadaire réduit',
  repousos_pergunta: 'Avant le premier enregistrement ({0}), avez-vous pris un repos hebdomadaire ?',
  repousos_sim: 'Oui', repousos_nao: 'Non', repouso_tipo_diario_regular: 'Repos journalier normal',
  repouso_tipo_diario_reduzido: 'Repos journalier réduit',
  repouso_tipo_diario_equipa: 'Repos journalier en multiéquipage',
  repouso_tipo_semanal_regular: 'Repos hebdomadaire normal',
  repouso_tipo_semanal_reduzido: 'Repos hebdomadaire réduit', dupla_tempos_de: 'Temps de',
  dupla_so_ver: 'Consultation seule : les enregistrements du collègue se modifient sur son téléphone.',
  inserir_titulo: 'Nouvel enregistrement', inserir_nota: 'Enregistrez une activité qui n\'a pas été saisie.',
  inserir_botao: 'Ajouter', editar_titulo: 'Modifier l\'enregistrement', editar_atividade: 'Activité',
  editar_inicio: 'Début', editar_fim: 'Fin',
  editar_a_decorrer: 'En cours : la fin est fixée par l\'activité suivante.', editar_local: 'Lieu',
  editar_local_dica: 'Ville, entreprise, aire de service…', editar_usar_posicao: 'Utiliser la position actuelle',
  editar_a_localizar: 'Localisation…', editar_sem_posicao: 'Impossible de déterminer la position.',
  editar_pais: 'Pays', editar_pais_nota: 'Le pays où l\'activité a commencé (le tachygraphe le demande aussi).',
  editar_nota: 'Note', editar_apagar: 'Supprimer l\'enregistrement',
  editar_apagar_confirmar: 'Touchez à nouveau pour supprimer', editar_erro_ordem: 'La fin doit être après le début.',
  editar_erro_antes: 'Le début chevauche l\'enregistrement précédent ({0}, jusqu\'à {1}).',
  editar_erro_depois: 'La fin chevauche l\'enregistrement suivant ({0}, depuis {1}).',
  aviso_apagado: 'Supprimé : {0}', dia_tipo_titulo: 'Type de jour',
  dia_tipo_nota_janela: 'Indiquez congés, repos, jours fériés, arrêt maladie, absences ou formation, sur un jour ou plusieurs jours d\'affilée.',
  dia_tipo_tipo: 'Type', dia_tipo_de: 'Du', dia_tipo_ate: 'Au',
  dia_tipo_ate_nota: 'Pour un seul jour, laissez la même date qu\'au début.', dia_tipo_nota: 'Note (facultatif)',
  dia_tipo_preencher: 'Remplir les vides avec du repos',
  dia_tipo_preencher_nota: 'Il y a {0} sans enregistrement sur ces jours : ils seront enregistrés comme repos.',
  dia_tipo_trabalho: 'Jour de travail (sans marque)', dia_tipo_botao: 'Indiquer le type de jour',
  dia_tipo_mudar: 'Changer le type de jour',
  dia_tipo_erro_ordem: 'Le dernier jour doit être identique ou postérieur au premier (un an au maximum).',
  dia_tipo_feito_1: '{0} : {1}', dia_tipo_feito_n: '{0} : {1} jours', dia_tipo_tirado: 'Marque du jour retirée.',
  dia_tipo_preenchido: 'Les vides ont été remplis avec du repos.', tipo_dia_ferias: 'Congés',
  tipo_dia_folga: 'Jour de repos', tipo_dia_feriado: 'Jour férié', tipo_dia_baixa: 'Arrêt maladie',
  tipo_dia_falta: 'Absence', tipo_dia_formacao: 'Formation', semana_jornadas: 'Journées',
  semana_jornada: 'Journée {0}', semana_conducao: 'Conduite', semana_repouso: 'Repos',
  semana_vazio: 'Aucun enregistrement pour l\'instant.', semana_desde: 'Depuis le dernier repos hebdomadaire ({0}).',
  semana_sem_semanal: 'Repos hebdomadaire : aucun enregistré pour l\'instant',
  semana_jornadas_ultimas: 'Les {0} dernières journées.', semana_a_decorrer: 'en cours',
  semana_dia_10h: 'jour prolongé à 10 h ({0}e de la semaine)', semana_repouso_reduzido: '{0}e repos réduit',
  semana_devia: 'le repos aurait dû commencer avant {0}', semana_alargadas: 'Jours de 10 h',
  semana_alargadas_livres: 'Encore libres cette semaine (jusqu\'à dimanche).',
  semana_reduzidos: 'Repos journaliers réduits',
  semana_reduzidos_livres: 'Encore libres jusqu\'au prochain repos hebdomadaire.',
  semana_falta_titulo: 'Vous pouvez encore conduire', semana_falta_seguida: 'Jusqu\'à la pause',
  semana_falta_dia: 'Sur cette journée', semana_falta_semana: 'Cette semaine',
  semana_falta_duas_semanas: 'Cette semaine et la précédente',
  semana_fora_561: 'Ligne régulière jusqu\'à 50 km : hors des limites du règlement 561.',
  semana_seguida_noturna: 'la nuit, avec la dérogation des 12 jours : 3 h', semana_repousos_titulo: 'Repos à prendre',
  semana_rd_em: 'En repos depuis {0}', semana_rd_regular: 'Repos journalier ({0}) : commencer avant',
  semana_rd_25h: 'Repos réduit (9 h) : commencer avant',
  semana_rd_25h_uso: 'utilise un des repos réduits (reste {0})', semana_rs_em: 'Repos hebdomadaire : commencer avant',
  semana_rs_12dias: 'Repos hebdomadaire (12 jours) : commencer avant', semana_rs_minimo: 'au moins {0}',
  semana_rs_apos_12dias: 'après les 12 jours : 45 h + 24 h d\'affilée',
  semana_rs_dois_reduzidos: 'le dernier était réduit : celui-ci doit être normal (45 h)', semana_ate: 'avant {0}',
  semana_comp_titulo: 'Compensations', semana_comp_nota: 'Aucun repos hebdomadaire réduit à compenser.',
  semana_comp_tres: 'Chaque réduction se compense en une seule fois, accolée à un repos d\'au moins 9 h, avant la fin de la 3e semaine suivante.',
  semana_comp_nota_par: 'en une seule fois, accolé à un repos d\'au moins 9 h',
  semana_comp_devia: 'Hebdomadaire réduit du {0}', semana_comp_esta: 'compensé : {0}',
  semana_comp_proxima: 'à compenser avant {0}', semana_comp_atraso: 'délai dépassé ({0})', semanas_titulo: 'Semaines',
  semanas_fonte: 'Règl. (CE) 561/2006, art. 6, § 2 et 3',
  semanas_vazio: 'Aucune conduite enregistrée pour l\'instant.', semanas_esta: 'Cette semaine',
  semanas_duas: 'Cette semaine et la précédente', semanas_semana_de: 'Semaine du {0}',
  taco_titulo: 'Carte de conducteur', taco_vazio: 'Aucun fichier de carte (.ddd) importé pour l\'instant.',
  taco_importar: 'Importer un fichier .ddd', taco_como_tirar: 'Comment obtenir le fichier ?',
  taco_ajuda_titulo: 'Obtenir le fichier de la carte',
  taco_ajuda_leitor: 'Avec un lecteur de cartes branché au téléphone ou à l\'ordinateur, téléchargez la carte de conducteur : le fichier a l\'extension .ddd.',
  taco_ajuda_empresa: 'Vous pouvez aussi demander à l\'entreprise le fichier du dernier téléchargement de votre carte.',
  taco_ajuda_depois: 'Choisissez ensuite le fichier : les jours de la carte s\'affichent à côté des enregistrements de l\'appli, pour comparer.',
  taco_titular: 'Titulaire', taco_numero: 'Numéro de carte', taco_validade: 'Valable jusqu\'au',
  taco_validade_guardada: 'Validité de la carte ({0}) enregistrée dans les documents.',
  taco_descarga: 'Dernier téléchargement de la carte',
  taco_descarga_nota: 'La carte doit être téléchargée au moins tous les 28 jours.',
  taco_descarga_ate: 'Prochain téléchargement avant le {0} (reste {1}).',
  taco_descarga_hoje: 'La carte doit être téléchargée aujourd\'hui.',
  taco_descarga_passou: 'Les 28 jours sont dépassés : le téléchargement de la carte est en retard de {0}.',
  taco_dados: 'Jours de la carte', taco_de_a: '{0}–{1}', taco_dias_1: '{0} jour', taco_dias_n: '{0} jours',
  taco_antigo: 'données anciennes : importez un téléchargement récent',
  taco_erro_formato: 'Ce fichier n\'est pas un téléchargement de carte de conducteur (.ddd).',
  taco_erro_camiao: 'Ce fichier est le téléchargement du tachygraphe du camion, pas de la carte de conducteur.',
  taco_erro_sem_dias: 'Le fichier de la carte ne contient aucun jour d\'activité.',
  taco_erro_ficheiro: 'Impossible de lire le fichier choisi.', taco_outro_titulo: 'Carte d\'un autre conducteur',
  taco_outro_texto: 'Cette carte appartient à {0} (n° {1}), pas au conducteur du profil. Importer les jours quand même ?',
  taco_importar_mesmo: 'Importer quand même', taco_importar_outro: '{0} importés de la carte de {1}.',
  taco_importado: '{0} importés de la carte.',
  taco_nada_novo: 'Rien de nouveau : tous les jours de ce fichier étaient déjà importés.', taco_fita_app: 'Appli',
  taco_fita_cartao: 'Carte', taco_col_cartao: 'Carte', taco_col_app: 'Appli', taco_pausa_repouso: 'Pause et repos',
  taco_sem_cartao: 'Pas de carte dans le tachygraphe : {0}',
  taco_nada_marcado: 'La carte n\'a aucune activité enregistrée ce jour-là.',
  taco_app_vazia: 'L\'appli n\'a aucun enregistrement ce jour-là : vous pouvez utiliser ceux de la carte.',
  taco_nao_batem_1: 'Une différence entre la carte et l\'appli',
  taco_nao_batem_n: '{0} différences entre la carte et l\'appli', taco_diferenca: 'Carte : {0} · Appli : {1}',
  taco_diferenca_nada: 'aucun enregistrement', taco_e_mais: 'et {0} de plus',
  taco_batem: 'La carte et l\'appli concordent', taco_usar: 'Utiliser le jour de la carte',
  taco_nota_dia: 'Comparé de {0} à {1}, à la minute près ; les écarts de 1 min ne comptent pas.',
  taco_usar_titulo: 'Utiliser le jour de la carte ?',
  taco_usar_texto: 'Les enregistrements de l\'appli pour ce jour sont remplacés par ceux de la carte, sur les heures couvertes par la carte. Vous pourrez annuler ensuite.',
  taco_usar_botao: 'Utiliser la carte', taco_usado: 'Jour {0} : enregistrements remplacés par ceux de la carte.',
  gasto_titulo_folha: 'Dépenses de ce relevé', gasto_titulo_viagem: 'Dépenses du voyage',
  gasto_periodo: 'du {0} au {1}', gasto_vazio: 'Aucune dépense sur cette période pour l\'instant.',
  gasto_abastecimento: 'Plein', gasto_despesa: 'Dépense', gasto_refeicao: 'Repas',
  gasto_novo_abastecimento: 'Nouveau plein', gasto_nova_despesa: 'Nouvelle dépense',
  gasto_nova_refeicao: 'Nouveau repas', gasto_gasoleo: 'Gazole', gasto_adblue: 'AdBlue (litres)',
  gasto_adblue_n: '{0} L d\'AdBlue', gasto_n_1: '1 dépense', gasto_n: '{0} dépenses',
  gasto_a_receber: 'À rembourser par l\'entreprise',
  gasto_a_receber_nota: 'Payées de votre poche : l\'entreprise rembourse.',
  gasto_empresa_pagou: 'Payées par l\'entreprise', gasto_pessoais: 'Personnelles',
  gasto_pessoais_nota: 'Vos dépenses, que personne ne rembourse.', gasto_total_pago: 'Total payé',
  gasto_do_bolso: 'de votre poche', gasto_da_empresa: 'par l\'entreprise', gasto_pessoal: 'personnel',
  gasto_pago_eu: 'Moi (l\'entreprise rembourse)', gasto_pago_empresa: 'L\'entreprise (carte ou compte)',
  gasto_pago_pessoal: 'Moi (dépense personnelle)', gasto_talao: 'Ticket', gasto_recibo: 'Reçu ou facture',
  gasto_categoria: 'Catégorie', gasto_restaurante: 'Restaurant', gasto_restaurante_dica: 'Nom du restaurant',
  gasto_restaurante_nota: 'Il rejoint la liste des restaurants, avec le parking et la note.',
  gasto_data: 'Date et heure', gasto_litros_a: 'Gazole (litres)', gasto_litros_b: 'Gazole du groupe froid (litres)',
  gasto_litros_b_nota: 'Le réservoir du groupe frigorifique, si vous l\'avez rempli à part.',
  gasto_km: 'Km au compteur', gasto_valor: 'Montant payé', gasto_moeda: 'Devise', gasto_pago_com: 'Qui a payé',
  gasto_pago_com_nota: 'Compte dans ce que l\'entreprise vous doit.', gasto_descricao: 'Description',
  gasto_descricao_dica: 'Ex. : péage de l\'A1', gasto_onde: 'Où', gasto_onde_dica: 'Localité ou lieu',
  gasto_posto: 'Station', gasto_posto_dica: 'Station-service', gasto_escolhe: 'Choisir…',
  gasto_da_viagem: 'Dépense de ce voyage ({0})', gasto_apagar: 'Supprimer',
  gasto_apagar_confirmar: 'Touchez à nouveau pour supprimer', gasto_erro_valor: 'Indiquez le montant payé.',
  gasto_erro_litros: 'Indiquez les litres pris.', gasto_erro_categoria: 'Choisissez la catégorie.',
  gasto_erro_km_numero: 'Les km sont un nombre entier.',
  gasto_erro_km: 'Les km ({0}) ne peuvent pas être inférieurs à ceux d\'un plein précédent ({1} km, {2}).',
  gasto_erro_km_depois: 'Les km ({0}) ne peuvent pas dépasser ceux d\'un plein ultérieur ({1} km, {2}).',
  gasto_erro_sumiu: 'Cette dépense n\'existe plus.', categoria_alimentacao: 'Alimentation',
  categoria_portagem: 'Péage', categoria_estacionamento: 'Stationnement', categoria_duche: 'Douche',
  categoria_lavagem: 'Lavage', categoria_reparacao: 'Réparation', categoria_alojamento: 'Hébergement',
  categoria_multa: 'Amende', categoria_adiantamento: 'Avance', categoria_outro: 'Autre',
  restaurantes_titulo: 'Restaurants', restaurantes_recentes: 'les plus récents d\'abord',
  restaurantes_por_distancia: 'les plus proches d\'abord', restaurantes_perto: 'À proximité',
  restaurantes_por_data: 'Par date', restaurantes_a: 'à {0}',
  restaurantes_vazio: 'Aucun restaurant pour l\'instant. Enregistrez un repas ou ajoutez un restaurant.',
  restaurantes_registar: 'Enregistrer un repas', restaurantes_juntar: 'Ajouter un restaurant',
  restaurantes_sem_posicao: 'Pas de position : activez la localisation.', restaurantes_refeicoes_1: '1 repas',
  restaurantes_refeicoes_n: '{0} repas', restaurantes_sem_refeicoes: 'Aucun repas enregistré',
  restaurantes_ultima: 'dernier le {0}', restaurantes_pagaste: 'payé {0}',
  restaurantes_no_periodo: 'Repas de ce relevé', restaurantes_media: 'moyenne {0}', restaurante_titulo: 'Restaurant',
  restaurante_nome: 'Nom', restaurante_nome_dica: 'Nom du restaurant', restaurante_parque: 'Parking poids lourds',
  restaurante_parque_sim: 'A un parking poids lourds', restaurante_parque_nao: 'Pas de parking poids lourds',
  restaurante_nao_sei: 'Je ne sais pas', restaurante_com_parque: 'Avec parking poids lourds',
  restaurante_sem_parque: 'Sans parking poids lourds', restaurante_avaliacao: 'Note',
  restaurante_avaliacao_n: '{0} étoiles sur 5', restaurante_sem_avaliacao: 'Pas de note',
  restaurante_nota: 'Remarque', restaurante_nota_dica: 'Ex. : bon plat du jour, fermé le dimanche',
  restaurante_apagar: 'Supprimer le restaurant',
  restaurante_apagar_nota: 'Les repas enregistrés là restent dans les dépenses.',
  restaurante_erro_nome: 'Indiquez le nom du restaurant.',
  restaurante_ja_existe: 'Il existe déjà un restaurant nommé « {0} ».',
  ler_sem_conta: 'Connectez-vous à votre compte pour lire les photos.', ler_a_ler: 'Lecture de la photo…',
  ler_falhou: 'Impossible de lire la photo.',
  ler_sem_rede: 'Pas de réseau : la photo est gardée, elle sera lue plus tard.',
  ler_nada: 'Rien n\'a pu être lu sur la photo.', ler_preenchido: 'Rempli avec ce qui a été lu : vérifiez.',
  ler_mantido: 'Photo lue ; les champs déjà saisis sont conservés.',
  ler_nota_talao: 'Prenez le ticket en photo : les litres, le montant et la date se remplissent.',
  ler_nota_recibo: 'Prenez le reçu en photo : le montant et la date se remplissent.',
  ler_nota_documento: 'Photos ou fichiers de ce document.',
  ler_nota_ordem: 'Avec plusieurs photos, chaque champ vient de la première qui le contient.',
  viagem_titulo: 'Voyage', viagem_em_curso: 'En cours', viagem_sem: 'Aucun voyage en cours.',
  viagem_nova: 'Nouveau voyage', viagem_editar: 'Modifier le voyage', viagem_terminar: 'Terminer le voyage',
  viagem_partida: 'Départ', viagem_descarga: 'Déchargement', viagem_fim_servico: 'Fin du service',
  viagem_regresso: 'Retour', viagem_conduzido: 'Conduite sur ce voyage', viagem_km_previstos: '{0} km prévus',
  viagem_matricula: 'Immatriculation', viagem_matricula_trator: 'Immatriculation du tracteur',
  viagem_matricula_reboque: 'Immatriculation de la remorque', viagem_mercadoria: 'Marchandise',
  viagem_temperatura: 'Température', viagem_referencia: 'Référence', viagem_valor: 'Montant du voyage',
  viagem_adr: 'ADR (marchandises dangereuses)', viagem_tipo: 'Service',
  viagem_depois_descarga: 'Le déchargement était prévu le {0}. Si vous avez déjà déchargé, terminez le voyage.',
  viagem_depois_fim_servico: 'Le service se terminait à {0}. S\'il est fini, terminez le voyage.',
  viagem_clientes: 'Chargements et déchargements', viagem_clientes_passageiros: 'Arrêts',
  viagem_cliente_carga: 'Chargement', viagem_cliente_descarga: 'Déchargement', viagem_cliente_paragem: 'Arrêt',
  viagem_documentos: 'Documents',
  viagem_documentos_vazio: 'Aucun document. Ajoutez la CMR, le bon de transport ou la preuve de livraison.',
  viagem_documentos_vazio_passageiros: 'Aucun document. Ajoutez la feuille de route.',
  viagem_documentos_vazio_regular: 'Aucun document.', viagem_juntar_documento: 'Ajouter un document',
  viagem_sem_folha: 'sans feuille de route',
  viagem_sem_folha_aviso: 'Service occasionnel sans feuille de route : elle doit se trouver à bord.',
  viagem_folhas_56: 'Feuilles de route',
  viagem_folhas_56_nota: 'Chaque service occasionnel a sa feuille de route à bord.',
  viagem_a_seguir: 'Voyages suivants',
  viagem_a_seguir_nota: 'Ils prennent la suite quand le voyage en cours est terminé.', viagem_parte: 'partie {0}',
  viagem_marcar_feito: 'Fait', viagem_feito_aviso: 'Étape marquée comme faite', viagem_feito_as: 'fait {0}',
  viagem_anexos: 'Documents du voyage', viagem_anexos_nota: 'Ils restent dans les documents de ce voyage.',
  viagem_erro_sem: 'Aucun voyage en cours.', nova_titulo: 'Nouveau voyage', nova_criar: 'Créer le voyage',
  nova_origem: 'Origine', nova_destino: 'Destination', nova_origem_passageiros: 'Début du service',
  nova_destino_passageiros: 'Destination du service', nova_regresso: 'Retour (facultatif)',
  nova_regresso_nota: 'Où se termine le voyage après le déchargement.', nova_km: 'Km prévus',
  nova_km_inicio: 'Km au départ', nova_partida: 'Départ', nova_descarga: 'Déchargement',
  nova_em_dupla: 'En multiéquipage (deux conducteurs)', nova_ida_volta: 'Aller-retour',
  nova_mais_paragens: 'Arrêts en route', nova_mais_paragens_passageiros: 'Arrêts du service',
  nova_mais_paragens_nota: 'Dans l\'ordre où vous allez les faire.', nova_paragem_tipo: 'Type',
  nova_paragem_onde: 'Où', nova_paragem_quando: 'Quand', nova_paragem_tirar: 'Retirer l\'arrêt',
  nova_ordem: 'Monter dans l\'ordre', nova_juntar_carga: '+ Chargement', nova_juntar_descarga: '+ Déchargement',
  nova_juntar_paragem: '+ Arrêt', nova_opcional: 'Facultatif', nova_fim_servico_nota: 'Quand le service se termine.',
  nova_erro_origem: 'Indiquez l\'origine.', nova_erro_destino: 'Indiquez la destination.',
  nova_erro_partida: 'Indiquez l\'heure de départ.',
  nova_erro_descarga: 'Le déchargement ne peut pas être avant le départ.',
  nova_erro_numero: '{0} : saisissez un nombre.', nova_erro_paragem: 'Indiquez où se trouve l\'arrêt {0}.',
  nova_erro_paragem_partida: 'L\'arrêt {0} est avant le départ.',
  nova_erro_paragem_ordem: 'L\'arrêt {0} est prévu avant l\'arrêt {1} : changez l\'ordre ou l\'heure.',
  nova_erro_paragem_descarga: 'L\'arrêt {0} est après le déchargement.', terminar_titulo: 'Terminer le voyage',
  terminar_km_fim: 'Km à l\'arrivée', terminar_botao: 'Terminer', terminar_km_nota: 'Facultatif. Au départ : {0} km.',
  terminar_km_erro: 'Les km à l\'arrivée ne peuvent pas être inférieurs à ceux du départ ({0} km).',
  terminar_km_erro_numero: 'Les km sont un nombre entier.', docv_titulo: 'Document du voyage',
  docv_tipo: 'Type de document', docv_ficheiros: 'Photos ou fichiers', docv_nota: 'Note',
  docv_apagar: 'Supprimer le document', docv_erro_vazio: 'Ajoutez une photo, un fichier ou une note.',
  docv_erro_sumiu: 'Ce document n\'existe plus.', docv_cmr: 'CMR', docv_guia: 'Bon de transport',
  docv_documento_de_carga: 'Document de chargement', docv_documento_de_descarga: 'Document de déchargement',
  docv_comprovativo_de_entrega: 'Preuve de livraison',
  docv_ticket_termografo: 'Ticket de l\'enregistreur de température', docv_folha_itinerario: 'Feuille de route',
  docv_outro: 'Autre document', fonte_1073_art12: 'Règl. (CE) 1073/2009, art. 12', anexo_digitalizar: 'Numériser',
  anexo_foto: 'Photo', anexo_ficheiro: 'Fichier', anexo_nota: 'Photos ou fichiers (15 Mo max. chacun).',
  anexo_a_guardar: 'Enregistrement…', anexo_grande: '« {nome} » dépasse 15 Mo.',
  anexo_falhou: 'Impossible d\'enregistrer le fichier.', anexo_nao_esta: 'Le fichier n\'est plus sur ce téléphone.',
  anexo_tirar: 'Retirer « {nome} »', avaliacao_1: '★ 1 — mauvais', avaliacao_2: '★ 2 — médiocre',
  avaliacao_3: '★ 3 — correct', avaliacao_4: '★ 4 — bon', avaliacao_5: '★ 5 — très bon',
  aviso_apagado_gasto: 'Supprimé : {0}', aviso_apagado_restaurante: 'Supprimé : {0}',
  aviso_apagado_documento: 'Supprimé : {0}', transporte_passageiros_regular: 'Ligne régulière',
  transporte_passageiros_ocasional: 'Service occasionnel', _mes_ano: '{0} {1}',
  _meses_longos: 'janvier|février|mars|avril|mai|juin|juillet|août|septembre|octobre|novembre|décembre',
  _edc_apagar: 'Supprimer', _edc_apagar_confirmar: 'Touchez à nouveau pour supprimer', _edc_opcional: 'Facultatif',
  _edc_pais: 'Pays', _edc_escolhe: 'Choisir…', _edc_nao_existe: 'N\'existe plus : supprimé entre-temps.',
  _edc_erro_valor: 'Indiquez un montant supérieur à zéro.', _edc_erro_nome: 'Saisissez le nom.',
  _edc_erro_prazo: 'Le délai est un nombre de jours (0 à 999).', empresa_resultado: 'Résultat du mois',
  empresa_mes_anterior: 'Précédent', empresa_mes_seguinte: 'Suivant', empresa_mes_atual: 'Mois en cours',
  empresa_fretes: 'Frets', empresa_fretes_do_mes: 'Frets du mois', empresa_fretes_1: '1 fret',
  empresa_fretes_n: '{0} frets', empresa_custos_1: '1 coût', empresa_custos_n: '{0} coûts',
  empresa_fixos: 'Coûts fixes', empresa_fixos_nota: 'Les coûts récurrents : leasing, assurances, comptable…',
  empresa_fixos_vazio: 'Aucun coût fixe enregistré.', empresa_gastos: 'Dépenses',
  empresa_gastos_nota: 'Dépenses du mois et courses du camion (sans la part pour la maison)',
  empresa_sobra: 'Reste du mois',
  empresa_nota_gestao: 'Comptes de gestion, hors TVA et impôts. Les devises différentes ne sont pas converties.',
  empresa_por_cobrar: 'À encaisser', empresa_por_cobrar_curto: 'à encaisser',
  empresa_faturado_por_receber: 'Facturé, à encaisser', empresa_por_faturar: 'À facturer',
  empresa_vencidas_1: '1 facture échue', empresa_vencidas_n: '{0} factures échues',
  empresa_nada_por_cobrar: 'Rien à encaisser.', empresa_vence: 'échéance le {0}', empresa_venceu: 'échue depuis {0}',
  empresa_sem_vencimento: 'sans échéance', empresa_fatura_n: 'Facture {0}', empresa_pago_em: 'payé le {0}',
  empresa_sem_cliente: 'Sans client', empresa_fretes_vazio: 'Aucun fret ce mois-ci.',
  empresa_novo_frete: 'Nouveau fret', empresa_novo_cliente: 'Nouveau client', empresa_novo_custo: 'Nouveau coût fixe',
  empresa_clientes: 'Clients',
  empresa_clientes_vazio: 'Aucun client pour l\'instant : ils s\'ajoutent ici quand vous enregistrez un fret.',
  frete_editar: 'Fret', frete_cliente: 'Client',
  frete_cliente_nota: 'Un nouveau client est ajouté à la liste des clients.', frete_data: 'Date du service',
  frete_valor: 'Montant', frete_moeda: 'Devise', frete_viagem: 'Voyage', frete_sem_viagem: 'Sans voyage',
  frete_descricao: 'Description', frete_descricao_dica: 'Ex. : Lyon → Madrid, 24 palettes', frete_estado: 'Statut',
  frete_por_faturar: 'À facturer', frete_faturado: 'Facturé', frete_pago: 'Payé',
  frete_fatura_numero: 'N° de facture', frete_fatura_data: 'Date de facture', frete_vencimento: 'Échéance',
  frete_vencimento_nota: 'La date de facture plus le délai du client, si vous n\'en indiquez pas une autre.',
  frete_pago_em: 'Payé le', frete_ficheiros: 'Facture, CMR et autres fichiers',
  frete_ficheiros_nota: 'Photos ou fichiers du fret.', frete_nota: 'Note', cliente_editar: 'Client',
  cliente_nome: 'Nom', cliente_nif: 'N° fiscal', cliente_nif_curto: 'N° fiscal {0}',
  cliente_prazo: 'Délai de paiement (jours)', cliente_prazo_nota: 'Compté à partir de la date de facture.',
  cliente_prazo_n: '{0} jours', cliente_ja_existe: 'Il existe déjà un client « {0} ».',
  cliente_nao_apaga: 'Suppression impossible : il a {0} fret(s). Supprimez ou modifiez d\'abord les frets.',
  custo_editar: 'Coût fixe', custo_tipo: 'Type', custo_descricao: 'Description',
  custo_descricao_dica: 'Ex. : assureur, contrat', custo_valor: 'Montant', custo_periodicidade: 'Fréquence',
  custo_inicio: 'Depuis', custo_fim: 'Jusqu\'au', custo_fim_nota: 'Vide tant que cela continue.',
  custo_erro_datas: 'La date de fin est antérieure à celle du début.', custo_ate: 'jusqu\'au {0}',
  custo_acabou: 'terminé le {0}', custo_no_mes: '{0} par mois', custo_leasing: 'Leasing / location',
  custo_seguro: 'Assurance', custo_iuc: 'Taxe à l\'essieu', custo_inspecao: 'Contrôle technique',
  custo_tacografo: 'Tachygraphe', custo_contabilista: 'Comptable', custo_seguranca_social: 'Cotisations sociales',
  custo_telemovel: 'Téléphone', custo_outro: 'Autre', periodicidade_mensal: 'Tous les mois',
  periodicidade_anual: 'Une fois par an', aviso_apagado_frete: 'Fret supprimé : {0}',
  aviso_apagado_cliente: 'Client supprimé : {0}', aviso_apagado_custo: 'Coût supprimé : {0}',
  validades_sem_data: 'Sans date : touchez pour l\'ajouter', validades_caducou: 'Expiré depuis {0}',
  validades_ok: 'Valable : reste {0}',
  validades_pode_revalidar: 'Reste {0} : vous pouvez déjà demander le renouvellement',
  _validades_faltam_dias: 'Reste {0}', _validades_acaba_hoje: 'La validité expire aujourd\'hui',
  _validades_atencao_1: '1 à traiter', _validades_atencao_n: '{0} à traiter', doc_carta: 'Permis de conduire',
  doc_cartao_condutor: 'Carte de conducteur', doc_cam: 'CQC (FCO)', doc_exame_medico: 'Visite médicale',
  doc_adr: 'Certificat ADR', doc_identificacao: 'Carte d\'identité', doc_passaporte: 'Passeport',
  doc_cartao_saude: 'Carte européenne d\'assurance maladie', doc_seguro: 'Assurance',
  documento_outro: 'Autre document', documento_juntar: 'Ajouter un document', documento_qual: 'Document',
  documento_nome: 'Nom', documento_nome_dica: 'Ex. : badge de l\'entreprise', documento_fotos: 'Photos',
  documento_fotos_nota: 'La photo du recto suffit pour lire la date de validité.',
  documento_validade: 'Valable jusqu\'au',
  _documento_validade_cam: 'Sur la carte de qualification ou au code 95 du permis.',
  documento_codigo95: 'Code 95 (CQC sur le permis)', documento_codigo95_nota: 'La date qui figure à côté du code 95.',
  documento_cam_da_carta: 'La CQC figure sur le permis (code 95) : valable jusqu\'au {0}.',
  documento_sem_nome: 'Saisissez le nom du document.',
  documento_sem_nada: 'Indiquez la date de validité ou ajoutez une photo.',
  revalidacao_nascimento: 'Date de naissance', revalidacao_carta_desde: 'Permis depuis',
  revalidacao_carta_desde_nota: 'La date du premier permis (les règles ont changé en 2013).',
  revalidacao_usar: 'Utiliser cette date',
  revalidacao_caducada: 'Le permis a expiré : faites tout de suite le renouvellement (certificat médical et demande à l\'IMT).',
  revalidacao_pode_ja: 'Vous pouvez déjà demander le renouvellement : valable jusqu\'au {0}.',
  revalidacao_pedir: 'Le renouvellement peut être demandé à partir du {0}.',
  revalidacao_levar: 'Apportez le certificat médical (groupe 2).',
  revalidacao_levar_psicologica: 'Apportez le certificat médical et l\'évaluation psychologique (groupe 2, à partir de 50 ans).',
  revalidacao_seguinte: 'Après celui-ci, le suivant sera avant le {0} (tous les 5 ans jusqu\'à 65 ans, puis tous les 2 ans).',
  revalidacao_regime_idade: 'Groupe 2 (C, CE, D) : renouvellement tous les 5 ans jusqu\'à 65 ans, puis tous les 2 ans.',
  revalidacao_regime_habilitacao: 'Permis antérieur au 2 janvier 2013 : vérifiez auprès de l\'IMT les dates de l\'ancien régime.',
  revalidacao_falta: 'Indiquez la date de naissance pour voir les prochains renouvellements.',
  revalidacao_fonte: 'Règlement portugais du permis de conduire (DL 138/2012).',
  revalidacao_cam_caducado: 'La CQC a expiré : sans la formation continue, vous ne pouvez pas conduire à titre professionnel.',
  revalidacao_cam_formacao: 'Le renouvellement de la CQC exige 35 h de formation continue, suivies avant la fin de validité.',
  revalidacao_cam_geral: 'La CQC est valable 5 ans ; la date de validité figure sur la carte ou au code 95 du permis.',
  revalidacao_difere: 'Sur le permis, le code 95 est valable jusqu\'au {0}.', arquivo_titulo: 'Archives',
  arquivo_nota: 'Contrats, bulletins de paie et autres papiers, toujours à portée de main.',
  arquivo_juntar: 'Ajouter aux archives', arquivo_editar: 'Archives', arquivo_ficheiros: 'Fichiers',
  arquivo_tipo: 'Type', arquivo_titulo_campo: 'Titre', arquivo_titulo_dica: 'Ex. : bulletin de paie de mars',
  arquivo_data: 'Date', arquivo_sem_ficheiros: 'Ajoutez au moins un fichier.', pessoal_contrato: 'Contrat',
  pessoal_recibo_vencimento: 'Bulletin de paie', pessoal_outro: 'Autre', compras_lista: 'Liste de courses',
  compras_lista_de: 'Liste de courses · {0}', compras_artigos_1: '1 article', compras_artigos_n: '{0} articles',
  compras_enviar: 'Envoyer la liste', compras_juntar_lista: 'Ajouter à la liste',
  compras_juntar_camiao: 'Ajouter au camion', compras_qtd: 'Qté', compras_lista_vazia: 'La liste est vide.',
  compras_no_carrinho: 'Dans le panier', compras_no_carrinho_nota: 'Touchez pour retirer du panier.',
  compras_terminar: 'Terminer les courses', compras_terminar_botao: 'Terminer', compras_habitual: 'Les habituels',
  compras_terminar_nota: '{0} dans le panier. Ajoutez le ticket : le montant va dans les dépenses du mois.',
  compras_guardar_camiao: 'Ranger dans le camion ce que j\'ai acheté', compras_editar: 'Modifier {0}',
  compras_camiao: 'Dans le camion', compras_camiao_vazio: 'Rien de rangé dans le camion.',
  compras_a_vencer_1: '1 article bientôt périmé', compras_a_vencer_n: '{0} articles bientôt périmés',
  compras_acabou: 'Épuisé', compras_acabou_rotulo: '{0} épuisé',
  compras_acabou_aviso: '{0} épuisé : remis sur la liste.', compras_validade_passou: 'périmé ({0})',
  compras_validade_hoje: 'périme aujourd\'hui', compras_validade_amanha: 'périme demain',
  compras_validade_ate: 'à consommer avant le {0}', compras_gasto: 'Dépenses de courses',
  compras_gasto_nota: 'La part pour la maison ne compte pas comme dépense du camion.',
  compras_gasto_vazio: 'Aucune course enregistrée ce mois-ci.', compras_registar: 'Enregistrer des courses',
  compras_total: 'Total', compras_idas_1: '1 passage', compras_idas_n: '{0} passages',
  compras_para_casa: 'Pour la maison', compras_total_camiao: 'camion : {0}', compras_casa_curto: 'maison {0}',
  compras_ida_sem_loja: 'Courses', compras_qtd_mudou: '{0} : quantité changée en {1}.',
  compras_ja_na_lista: '{0} est déjà sur la liste.', compras_ja_esta: '{0} est déjà dans le camion.',
  compras_ja_no_camiao: '{0} : il en reste dans le camion ({1}).', compras_ja_na_lista_curto: 'sur la liste',
  compras_no_camiao_curto: 'dans le camion : {0}', compras_erro_nome: 'Saisissez le nom de l\'article.',
  compras_erro_valor: 'Indiquez le montant du ticket.',
  compras_erro_casa: 'La part pour la maison ne peut pas dépasser le montant.',
  compras_nada_no_carrinho: 'Le panier est vide.', compras_terminado: 'Courses enregistrées : {0}.',
  compras_artigo: 'Article', compras_nome: 'Nom', compras_quantidade: 'Quantité',
  compras_quantidade_dica: 'Ex. : 2, 1 kg, 6 × 1,5 L', compras_seccao: 'Rayon',
  compras_validade: 'Date de péremption', compras_validade_nota: 'Pour vous prévenir avant qu\'il ne périme.',
  compras_levo_sempre: 'Toujours à prendre (habituel)', compras_tirar: 'Retirer de la liste',
  compras_tirar_curto: 'Retirer', compras_talao: 'Ticket', compras_linhas: 'Lignes du ticket',
  compras_linhas_nota: 'Cochez ce qui est pour la maison : la part maison se calcule toute seule.',
  compras_valor: 'Montant total', _compras_valor_nota: 'Le total du ticket.', compras_moeda: 'Devise',
  compras_casa: 'Part maison', compras_casa_nota: 'Ce qui n\'est pas pour le camion (facultatif).',
  compras_loja: 'Magasin', compras_loja_dica: 'Ex. : Carrefour, Lidl', compras_data: 'Date',
  aviso_apagado_artigo: '{0} retiré', aviso_apagada_compra: 'Courses supprimées : {0}',
  compras_habitual_nota: 'Choisissez ce qu\'il faut ajouter à la liste. Les articles marqués « toujours à prendre » apparaissent ici.',
  compras_juntar_escolhidos: 'Ajouter à la liste', compras_juntados: '{0} articles ajoutés à la liste.',
  compras_juntados_1: '1 article ajouté à la liste.', compras_nada_juntado: 'Rien de nouveau à ajouter.',
  seccao_frescos: 'Produits frais', seccao_padaria: 'Boulangerie', seccao_frio: 'Frais et surgelés',
  seccao_mercearia: 'Épicerie', seccao_bebidas: 'Boissons', seccao_higiene: 'Hygiène', seccao_cabine: 'Cabine',
  seccao_outro: 'Autres',
  compras_palavras_frescos: 'fruit|pomme|pommes|banane|orange|poire|tomate|laitue|salade|oignon|pomme de terre|carotte|concombre|œufs|légumes',
  compras_palavras_padaria: 'pain|brioche|pain de mie|gâteau|croissant|biscotte|baguette',
  compras_palavras_frio: 'jambon|fromage|yaourt|beurre|chorizo|saucisse|jambon cru|saucisson|crème|viande|poulet|poisson|glace',
  compras_palavras_mercearia: 'riz|pâtes|thon|haricots|pois chiches|sucre|huile d\'olive|huile|sel|café|thé|biscuit|céréales|soupe|conserve|fruits secs|chocolat',
  compras_palavras_bebidas: 'eau|lait|jus|bière|soda|cola|vin|boisson|limonade',
  compras_palavras_higiene: 'shampoing|gel douche|savon|dentifrice|brosse à dents|déodorant|papier toilette|lingettes|rasoirs|mouchoirs',
  compras_palavras_cabine: 'liquide vaisselle|éponge|sacs|essuie-tout|assiettes|gobelets|couverts|gaz|piles|briquet|allumettes|nettoyant',
  artigo_agua: 'Eau', artigo_leite: 'Lait', artigo_sumos: 'Jus de fruits', artigo_cafe: 'Café', artigo_pao: 'Pain',
  artigo_pao_forma: 'Pain de mie', artigo_fruta: 'Fruits', artigo_tomate: 'Tomates', artigo_salada: 'Salade',
  artigo_ovos: 'Œufs', artigo_fiambre: 'Jambon', artigo_queijo: 'Fromage', artigo_iogurtes: 'Yaourts',
  artigo_manteiga: 'Beurre', artigo_chourico: 'Chorizo', artigo_salsichas: 'Saucisses', artigo_atum: 'Thon',
  artigo_massa: 'Pâtes', artigo_arroz: 'Riz', artigo_feijao: 'Haricots', artigo_sopa: 'Soupe',
  artigo_bolachas: 'Biscuits', artigo_cereais: 'Céréales', artigo_frutos_secos: 'Fruits secs', artigo_acucar: 'Sucre',
  artigo_azeite: 'Huile d\'olive', artigo_papel_higienico: 'Papier toilette', artigo_gel_banho: 'Gel douche',
  artigo_pasta_dentes: 'Dentifrice', artigo_toalhitas: 'Lingettes', artigo_papel_cozinha: 'Essuie-tout',
  artigo_sacos_lixo: 'Sacs poubelle', artigo_detergente_loica: 'Liquide vaisselle',
  artigo_pratos_copos: 'Assiettes et gobelets', artigo_gas_fogareiro: 'Cartouche de gaz',
  compras_embalagens_agua: '6 × 1,5 L|5 L|12 × 0,5 L', compras_embalagens_leite: '1 L|6 × 1 L',
  compras_embalagens_sumos: '1 L|6 × 0,2 L', compras_embalagens_cafe: '250 g|10 capsules',
  compras_embalagens_fruta: '1 kg|6', compras_embalagens_ovos: '6|12', compras_embalagens_iogurtes: '4|8',
  compras_embalagens_atum: '3 boîtes|6 boîtes', compras_embalagens_massa: '500 g|1 kg',
  compras_embalagens_arroz: '1 kg|500 g', compras_embalagens_papel_higienico: '4 rouleaux|12 rouleaux',
  compras_embalagens_gas_fogareiro: '1|4',
  ler_nota_compra: 'Prenez le ticket en photo : le montant, le magasin et les lignes se remplissent tout seuls.',
  ler_nota_ficheiros: 'Photos, PDF ou autres fichiers.',
  relatorio_meses: 'janvier|février|mars|avril|mai|juin|juillet|août|septembre|octobre|novembre|décembre',
  folha_titulo: 'Relevé de service', folha_periodo: 'du {0} au {1}', folha_configurar: 'Configurer dans le profil',
  folha_sem_modelo: 'Indiquez dans le profil votre mode de rémunération (salaire, kilomètres ou voyages) pour voir ici le relevé du mois.',
  folha_ordenado: 'Salaire', folha_ordenado_base: 'Salaire de base', folha_ordenado_nota: 'mensuel',
  folha_km: 'Kilomètres', folha_km_sem_leitura: 'kilométrage du compteur manquant', folha_valor_km: '{0} × {1}/km',
  folha_km_conta: 'selon le compteur kilométrique', folha_km_viagens: 'selon les voyages',
  folha_km_previstos: 'Certains voyages n\'ont pas de kilométrage du compteur : les kilomètres prévus sont comptés.',
  folha_km_proibido: 'Attention : payer au kilomètre un conducteur salarié peut ne pas être autorisé ({0}).',
  folha_km_camioes: 'Une ligne par camion utilisé sur la période.', folha_viagens: 'Voyages',
  folha_fins_semana: 'Voyages le week-end', folha_feriados: 'Voyages les jours fériés',
  folha_valor_viagens: '{0} × {1}',
  folha_feriados_sem_lista: 'Pas de liste de jours fériés pour le pays du contrat : les voyages les jours fériés comptent comme normaux.',
  folha_dias: 'Jours travaillés', folha_total: 'Total prévu (brut)',
  folha_total_combinado: 'Total prévu : base et voyages (brut)',
  folha_minimo_falta: 'Le salaire est inférieur de {0} au salaire minimum ({1}).',
  folha_simulacao: 'Simulation : montants bruts, avant cotisations et impôts. Seul le bulletin de paie de l\'entreprise fait foi.',
  folha_falta_inicio: 'Il manque le kilométrage du compteur au début du relevé.', folha_dar_inicio: 'Commencer',
  folha_por_fechar: 'Le relevé de {0} n\'est pas encore clôturé.',
  folha_fecha_hoje: 'Le relevé se clôture aujourd\'hui.', folha_fechar: 'Clôturer le relevé',
  folha_fechar_guardar: 'Clôturer et enregistrer',
  folha_relatorio_pronto: 'Relevé de {0} clôturé : générez le rapport pour l\'entreprise.',
  folha_fechada_em: 'Clôturé le {0}.', folha_corrigir: 'Corriger la dernière clôture',
  folha_fechadas: 'Relevés clôturés', folha_km_fechada: '{0}', folha_inicio_titulo: 'Début du relevé',
  folha_inicio: 'Commencer', folha_camiao: 'Immatriculation', folha_leitura: 'Compteur kilométrique au début',
  folha_inicio_nota: 'Le kilométrage du compteur à partir duquel le relevé commence à compter.',
  folha_inicio_sugestao: 'Dernier kilométrage connu : {0} ({1})',
  folha_erro_leitura: 'Indiquez le kilométrage du compteur (en km, sans décimales).',
  folha_fechar_titulo: 'Clôturer le relevé', folha_corrigir_titulo: 'Corriger la clôture', folha_modo: 'Kilomètres',
  folha_modo_conta_km: 'Selon le compteur kilométrique', folha_modo_total: 'Total de la période',
  folha_leitura_fecho: 'Compteur kilométrique à la clôture', folha_total_km: 'Kilomètres sur la période',
  folha_foto: 'Photo du compteur kilométrique',
  folha_foto_nota: 'Une photo du compteur sert de preuve et remplit le kilométrage.',
  folha_fechar_nota: 'Vérifiez les kilomètres et clôturez : les montants sont enregistrés.',
  folha_fechar_nota_atrasada: 'Cette période est terminée depuis quelques jours : vérifiez bien les kilomètres.',
  folha_ultima_conhecida: 'dernier connu : {0} ({1})', folha_reabrir: 'Rouvrir le relevé',
  folha_reabrir_confirmar: 'Touchez à nouveau pour rouvrir',
  folha_erro_total: 'Indiquez le total de kilomètres de la période.',
  folha_erro_inicio: 'Il manque le kilométrage de début du camion {0}.',
  folha_erro_menor: 'Le kilométrage de fin ({0}) est inférieur à celui du début ({1}).',
  folha_erro_periodo: 'Cette période n\'a pas encore commencé.', folha_previa: '{0} · total prévu {1}',
  folha_confirmar_muitos: '{0} sur une seule période, c\'est beaucoup : vérifiez les kilométrages.',
  folha_confirmar_cedo: 'La période ne se termine que le {0} : clôturer maintenant ?',
  folha_fechada_aviso: 'Relevé de {0} clôturé : {1}', folha_corrigida_aviso: 'Clôture de {0} corrigée : {1}',
  aviso_folha_reaberta: 'Relevé de {0} rouvert', planos_gratis: 'Gratuit : rapports du jour et de la semaine en PDF.',
  planos_gratis_acabou: 'Gratuit : l\'essai est terminé.',
  planos_experiencia: 'Essai gratuit : tout est débloqué jusqu\'au {0}.', planos_motorista: 'Offre Conducteur',
  planos_autonomo: 'Offre Indépendant', planos_dupla: 'Offre Binôme', planos_vitalicio: 'Offre à vie',
  planos_renova: 'renouvellement le {0}', planos_acaba: 'se termine le {0}',
  planos_nota: 'Avec une offre : rapports de la quinzaine et du mois, tableur, résumé, dépenses et montants à recevoir.',
  cadeado_titulo: 'Une offre est nécessaire', cadeado_titulo_sem_conta: 'Créez un compte',
  cadeado_sem_conta: 'Avec un compte, vous avez {0} jours d\'essai avec tout débloqué.',
  cadeado_criar_conta: 'Se connecter ou créer un compte',
  cadeado_experiencia: 'Essai gratuit : tout est débloqué jusqu\'au {0}.',
  cadeado_experiencia_acabou: 'L\'essai gratuit s\'est terminé le {0}.',
  cadeado_sem_plano: 'Cette partie fait partie des offres payantes.',
  cadeado_preco: 'Les prix figurent sur la page des offres.', cadeado_ver_planos: 'Voir les offres',
  cadeado_mes: 'Rapport du mois', cadeado_quinzena: 'Rapport de la quinzaine', cadeado_excel: 'Tableur (Excel)',
  cadeado_resumo: 'Résumé', cadeado_conducao_dias: 'Jours de conduite', cadeado_conducao: 'Conduite',
  cadeado_despesas: 'Dépenses', cadeado_a_receber: 'Montants à recevoir',
  cadeado_simulado: 'Avec une offre, ce rapport contient aussi : {0}.', exportar_titulo: 'Exporter',
  exportar_botao: 'Exporter', exportar_nota: 'Choisissez la période et le format.', exportar_qual: 'Période',
  exportar_nota_gratis: 'Gratuit : jour et semaine en PDF. Quinzaine, mois et tableur avec une offre.',
  exportar_tipo_dia: 'Jour', exportar_tipo_semana: 'Semaine', exportar_tipo_quinzena: 'Quinzaine',
  exportar_tipo_mes: 'Mois', exportar_folha: 'Relevé', exportar_hoje: 'Aujourd\'hui · {0}',
  exportar_ontem: 'Hier · {0}', exportar_esta_semana: 'Cette semaine · {0}',
  exportar_semana_passada: 'Semaine dernière · {0}', exportar_estas_semanas: 'Ces deux semaines · du {0} au {1}',
  exportar_atual: 'En cours · {0}', exportar_anterior: 'Précédent · {0}', exportar_pdf: 'PDF pour l\'entreprise',
  exportar_pdf_nota: 'Temps, repos et voyages, prêt à envoyer.', exportar_pdf_pessoal: 'PDF personnel',
  exportar_pdf_pessoal_nota: 'Pour vous : avec les notes et ce que vous avez payé de votre poche.',
  exportar_excel: 'Tableur', exportar_excel_nota: 'À ouvrir dans Excel ou LibreOffice.',
  exportar_a_fazer: 'Préparation du fichier…', exportar_falhou: 'Impossible de préparer le fichier.',
  exportar_pronto: 'Prêt : {0}', exportar_partilhar: 'Partager', exportar_guardar: 'Enregistrer',
  exportar_fechar: 'Fermer', relatorio_titulo: 'Rapport de {0}', relatorio_titulo_dia: 'Rapport du {0}',
  relatorio_titulo_semana: 'Rapport de la semaine {0}', relatorio_titulo_quinzena: 'Rapport de la quinzaine {0}',
  relatorio_duas_semanas: 'Rapport sur deux semaines {0}', relatorio_folha: 'Relevé de service {0}',
  relatorio_pessoal_titulo: '{0} (personnel)', relatorio_pessoal_ficheiro: 'personnel', relatorio_mes: '{0} {1}',
  relatorio_semana_de: 'du {0} au {1}', relatorio_periodo_quinzena: 'du {0} au {1} {2}',
  relatorio_folha_aberta: '{0} (non clôturé)', relatorio_registos: 'Enregistrements',
  relatorio_tempos: 'Temps par jour',
  relatorio_tempos_nota: 'Travail = conduite + autres tâches (directive 2002/15/CE).', relatorio_repousos: 'Repos',
  relatorio_repousos_nota: 'Repos journaliers et hebdomadaires (règl. (CE) 561/2006, art. 8).',
  relatorio_dias: 'Jours de conduite',
  relatorio_dias_nota: 'Conduite journalière : 9 h, 10 h jusqu\'à deux fois par semaine (art. 6, § 1).',
  relatorio_dias_curto: 'Jours travaillés', relatorio_viagens: 'Voyages', relatorio_gastos: 'Dépenses',
  relatorio_clientes: 'À recevoir', relatorio_clientes_nota: 'Frets pas encore encaissés.',
  relatorio_folha_curta: 'Relevé', relatorio_resumo: 'Résumé', relatorio_anexos: 'Photos',
  relatorio_ficheiros_fora: 'Autres fichiers',
  relatorio_ficheiros_fora_nota: 'Fichiers joints qui ne sont pas des photos : envoyés à part.',
  relatorio_col_dia: 'Jour', relatorio_col_data: 'Date', relatorio_col_inicio: 'Début', relatorio_col_fim: 'Fin',
  relatorio_col_tipo: 'Type', relatorio_col_duracao: 'Durée', relatorio_col_onde: 'Lieu', relatorio_col_nota: 'Note',
  relatorio_col_trabalho: 'Travail', relatorio_col_limite: 'Limite', relatorio_col_estado: 'Statut',
  relatorio_col_rota: 'Itinéraire', relatorio_col_camiao: 'Camion', relatorio_col_km: 'Km',
  relatorio_col_o_que: 'Quoi', relatorio_col_valor: 'Montant', relatorio_col_pago: 'Payé par',
  relatorio_col_fotos: 'Photos', relatorio_col_cliente: 'Client', relatorio_col_ate: 'Échéance',
  relatorio_col_ficheiro: 'Fichier', relatorio_col_de_que: 'De quoi', relatorio_total: 'Total',
  relatorio_total_simulado: 'Total prévu (simulation)', relatorio_total_eur_bolso: 'Payé de votre poche',
  relatorio_a_decorrer: 'en cours', relatorio_terminada: 'terminé', relatorio_rep_regular: 'Journalier normal',
  relatorio_rep_reduzido: 'Journalier réduit', relatorio_rep_fracionado: 'Journalier fractionné',
  relatorio_rep_equipa: 'Journalier en multiéquipage', relatorio_rep_semanal: 'Hebdomadaire normal',
  relatorio_rep_semanal_reduzido: 'Hebdomadaire réduit', relatorio_dia_ok: 'dans la limite',
  relatorio_dia_alargado: 'prolongé (n° {0} de la semaine)', relatorio_dia_acima: 'au-dessus de la limite',
  relatorio_abastecimento: 'Plein', relatorio_despesa: 'Dépense', relatorio_viagem: 'Voyage', relatorio_frete: 'Fret',
  relatorio_compra: 'Courses', relatorio_anexo: 'Pièce jointe', relatorio_conta_km_folha: 'Compteur kilométrique {0}',
  relatorio_sem_tempos: 'Aucun temps enregistré sur cette période.',
  relatorio_sem_repousos: 'Aucun repos sur cette période.', relatorio_sem_dias: 'Aucune conduite sur cette période.',
  relatorio_sem_viagens: 'Aucun voyage sur cette période.', relatorio_sem_gastos: 'Aucune dépense sur cette période.',
  relatorio_sem_pessoais: 'Aucune dépense personnelle.', relatorio_sem_a_receber: 'Rien à recevoir.',
  relatorio_pagina: 'Page {0} sur {1}', relatorio_rodape: 'Créé avec WelvoTo le {0}',
  rodape_local: 'données enregistrées sur ce téléphone', rodape_nuvem: 'données du compte {0}',
  rodape_tacografo: 'inclut des enregistrements du tachygraphe', rota_titulo: 'Itinéraire',
  rota_pedida: 'Calculé : {0}', rota_aproximada: 'Distances approximatives, à vol d\'oiseau.',
  rota_por_estrada: 'Distances par la route, depuis votre position.',
  rota_sem_viagem: 'Aucun voyage en cours. Créez le voyage avec l\'origine, les arrêts et la destination pour voir l\'itinéraire.',
  rota_sem_conta: 'L\'itinéraire, les aires et les alertes routières viennent du cloud : connectez-vous à votre compte pour les voir.',
  rota_a_procurar: 'Recherche des lieux sur la carte…', rota_a_calcular: 'Calcul de l\'itinéraire…',
  rota_a_ler: 'Chargement des aires et des alertes routières…', rota_recalcular: 'Recalculer',
  rota_abrir_maps: 'Ouvrir dans Maps', rota_erro_sessao: 'La session a expiré : reconnectez-vous au compte.',
  rota_erro_sem_rota: 'Impossible de calculer l\'itinéraire.',
  rota_erro_rede: 'Pas de réseau : l\'itinéraire sera calculé quand il y aura une connexion.',
  rota_erro_sem_destino: 'Aucun arrêt du voyage n\'a été trouvé sur la carte : vérifiez les noms dans le voyage.',
  rota_erro_sem_partida: 'Point de départ inconnu : activez la localisation ou indiquez l\'origine du voyage.',
  rota_erro_nao_encontrado: 'Lieu introuvable sur la carte.',
  rota_erro_muitas: 'Trop de demandes : réessayez dans un instant.',
  rota_erro_pedido: 'Le service d\'itinéraires a refusé la demande.',
  rota_erro_desligada: 'Le calcul d\'itinéraires est désactivé pour le moment.',
  rota_erro_servico: 'Le service d\'itinéraires a échoué : réessayez plus tard.',
  rota_sem_mapa: 'Introuvables sur la carte : {0}', rota_destino_mapa: 'Destination sur la carte : {0}',
  rota_faltam: 'Reste', rota_faltam_nota: 'jusqu\'à {0}', rota_paises: 'Pays', rota_medidas: 'Camion',
  rota_medidas_adr: 'Itinéraire pour marchandises dangereuses (ADR)', rota_parar_titulo: 'Où s\'arrêter',
  rota_parar_pausa: 'Pause de {0}',
  rota_parar_pausa_ja: 'La pause, c\'est maintenant : arrêtez-vous à la prochaine aire.',
  rota_parar_fim_dia: 'Fin de la conduite journalière', rota_parar_fim_semana: 'Fin de la conduite hebdomadaire',
  rota_parar_fim_repouso: 'Repos journalier',
  rota_parar_fim_ja: 'Vous ne pouvez plus conduire : arrêtez-vous à la prochaine aire.',
  rota_parar_daqui: 'Dans {0} de conduite, à {1}',
  rota_parar_chegas: 'Vous arrivez au bout de l\'itinéraire avant ({0} de conduite, à {1})',
  rota_parar_sem_areas: 'Aucune aire connue sur l\'itinéraire avant ce point.',
  rota_parar_nota: 'Calculé à {0} km/h de moyenne, en conduisant sans arrêt.',
  rota_parar_equipa: 'En multiéquipage : la disponibilité à côté du conducteur compte comme pause.',
  rota_parar_fora_561: 'Ligne régulière jusqu\'à 50 km : aucune pause ni aucun repos du règlement 561 à prévoir.',
  rota_frente_titulo: 'Sur la route devant', rota_frente_sub: '{0} prochains km',
  rota_frente_vazio: 'Rien de signalé devant sur la partie de l\'itinéraire déjà chargée.',
  rota_credito: 'Données routières : © contributeurs d\'OpenStreetMap',
  rota_limite_altura: 'Hauteur maximale {0} m : {1}, à {2}', rota_limite_peso: 'Poids maximal {0} t : {1}, à {2}',
  rota_pendente_descida: 'Descente de {0} % : {1}, à {2}', rota_pendente_subida: 'Montée de {0} % : {1}, à {2}',
  rota_tipo_servico: 'Aire de service', rota_tipo_parque: 'Parking poids lourds', rota_tipo_repouso: 'Aire de repos',
  rota_tipo_posto_pesados: 'Station poids lourds', rota_etq_pago: 'payant', rota_etq_gratis: 'gratuit',
  rota_etq_vigiado: 'surveillé', rota_etq_lugares: '{0} places', rota_etq_sentido: 'direction {0}',
  rota_etq_adblue: 'AdBlue', rota_etq_pesados: 'gazole poids lourds', rota_servico_duche: 'douches',
  rota_servico_restaurante: 'restaurant', rota_servico_wc: 'WC', dupla_titulo_janela: 'Binôme de conducteurs',
  dupla_como_funciona: 'Deux conducteurs dans le même camion, chacun avec son compte. En binôme, un des téléphones devient le téléphone du camion : il enregistre et affiche les temps des deux, et le GPS de l\'autre est mis en pause.',
  dupla_convidar_titulo: 'Inviter un collègue',
  dupla_convidar_nota: 'Créez un code et donnez-le au collègue. Le code est valable 24 heures.',
  dupla_codigo_criado: 'Votre code : {0}. Le collègue saisit ce code sur son téléphone.',
  dupla_criar_codigo: 'Créer un code', dupla_aceitar_titulo: 'J\'ai le code d\'un collègue',
  dupla_codigo: 'Code (8 lettres ou chiffres)', dupla_ligar_botao: 'Associer', dupla_desligar: 'Dissocier le binôme',
  dupla_ligado_a: 'En binôme avec {0} depuis le {1}.', dupla_ligou: 'Binôme formé avec {0}.',
  dupla_desligou: 'Binôme dissocié.', dupla_erro_codigo: 'Le code comporte 8 lettres ou chiffres.',
  dupla_erro_codigo_invalido: 'Code invalide ou expiré. Demandez-en un nouveau au collègue.',
  dupla_erro_codigo_proprio: 'Ce code est le vôtre : c\'est le collègue qui doit le saisir sur son téléphone.',
  dupla_erro_ja_em_dupla: 'L\'un de vous est déjà en binôme. Dissociez-le d\'abord.',
  dupla_precisa_conta: 'Pour former un binôme, connectez-vous à votre compte (Profil › Compte).',
  dupla_erro_rede: 'Pas de connexion Internet. Réessayez quand vous aurez du réseau.',
  dupla_erro_outro: 'Impossible. Réessayez.', dupla_ligar: 'Binôme avec un collègue',
  dupla_ligar_nota: 'Associez votre compte à celui d\'un collègue pour voir les temps des deux dans le même camion.',
  dupla_com: 'Binôme avec {0}', dupla_contas_desde: 'En binôme depuis le {0}.', dupla_camiao: 'Téléphone du camion',
  dupla_camiao_regista: 'Ce téléphone enregistre et affiche les temps des deux.',
  dupla_colega_regista: 'Le téléphone de {0} est celui du camion : le GPS de celui-ci est en pause.',
  dupla_camiao_ligar: 'Activez-le sur l\'un des deux téléphones : celui-là enregistre et affiche les temps des deux.',
  gps_titulo: 'GPS automatique', gps_canal: 'GPS automatique', gps_canal_avisos: 'Questions du GPS',
  gps_desligar: 'Désactiver',
  gps_recusado: 'Sans autorisation de localisation précise, le GPS automatique ne fonctionne pas. Autorisez-la dans les paramètres d\'Android.',
  gps_explicacao: 'Une fois activé, il saisit la conduite quand le camion roule et, à l\'arrêt, vous demande ce que vous faites.',
  gps_explicacao_passageiros: 'Une fois activé, il saisit la conduite quand le véhicule roule et, à l\'arrêt, vous demande ce que vous faites.',
  gps_ligado_espera: 'Activé : en attente du signal GPS…', gps_ligado_sinal: 'Activé : signal GPS à ±{0} m',
  gps_ligado_andar: 'Activé : en mouvement à {0} km/h', gps_ligado_parado: 'Activé : à l\'arrêt depuis {0} ({1})',
  gps_buraco: 'Activé : pas de signal GPS depuis {0}',
  gps_por_outro: 'En pause : c\'est le téléphone du camion qui enregistre ({0}).',
  gps_fora: 'Hors du camion depuis {0} : le GPS ne saisit rien.',
  gps_fora_pergunta: 'Vous êtes hors du camion. À votre retour, signalez-le ici.',
  gps_voltei: 'Je suis de retour au camion', gps_sair: 'Je quitte le camion',
  gps_sair_nota: 'Tant que vous êtes dehors, les déplacements (à pied, en taxi…) ne comptent pas comme conduite.',
  gps_pergunta_parado: 'À l\'arrêt depuis {0} : que faites-vous ? La réponse compte à partir de cette heure.',
  gps_estou_a_trabalhar: 'Je travaille', gps_ok: 'Je continue à conduire',
  gps_quem_conduz: 'Le camion roule : qui est au volant ?', gps_vou_volante: 'Je suis au volant',
  gps_vou_lado: 'Je suis à côté', gps_passar_volante: 'J\'ai passé le volant',
  gps_repouso_a_andar: 'Vous êtes en repos et le véhicule roule. Vous conduisez ?',
  gps_estou_a_conduzir: 'Je conduis', gps_nao_conduzo: 'Je ne conduis pas (ferry, train…)',
  gps_pausa_interrompida: 'La pause a été interrompue au bout de {0} : seules les pauses d\'au moins 15 min comptent.',
  gps_lugar: 'À l\'arrêt depuis {0} ({1}). Si c\'est le repos, saisissez-le depuis cette heure.',
  gps_lugar_em: 'À l\'arrêt à {0} depuis {1} ({2}). Si c\'est le repos, saisissez-le depuis cette heure.',
  gps_mudar_repouso: 'Passer en repos',
  km_proibido_561: 'Règl. (CE) 561/2006, art. 10, § 1 : interdit lorsque cela compromet la sécurité routière',
  km_proibido_de: 'Fahrpersonalgesetz, § 3, et règl. (CE) 561/2006, art. 10'
};
TEXTOS.nl = {
  _dur: '{0} h {1}', _data: '{0}-{1}-{2}', _data_curta: '{0}-{1}', _dia_hora: '{0} {1}', _amanha: 'morgen',
  _ontem: 'gisteren', _dias_semana: 'zo|ma|di|wo|do|vr|za', _decimal: ',', _milhar: '.', agora_titulo: 'Nu',
  agora_marcar: 'Activiteit registreren', agora_sem_registo: 'Geen activiteit geregistreerd',
  agora_desde: 'sinds {0} · {1}', agora_de: '{0} van {1}', agora_corrigir: 'Begintijd corrigeren',
  botao_conducao: 'Rijden', botao_outro_trabalho: 'Andere werkzaamheden', botao_disponibilidade: 'Beschikbaarheid',
  botao_pausa: 'Onderbreking', botao_repouso: 'Rust', tipo_conducao: 'Rijden',
  tipo_outro_trabalho: 'Andere werkzaamheden', tipo_disponibilidade: 'Beschikbaarheid', tipo_pausa: 'Onderbreking',
  tipo_repouso: 'Rust', legenda_conducao: 'Rijden', legenda_outro_trabalho: 'Andere werkzaamheden',
  legenda_disponibilidade: 'Beschikbaarheid', legenda_pausa: 'Onderbreking', legenda_repouso: 'Rust',
  legenda_descanso: 'Niet geregistreerd (rust)', anel_seguida: 'Rijtijd sinds laatste onderbreking',
  anel_pausa: 'Onderbreking', anel_repouso: 'Rust', corrigir_titulo: 'Begintijd corrigeren',
  corrigir_texto: '{0} loopt sinds {1}. Geef de juiste tijd op waarop je begon.',
  corrigir_erro: 'Kies een tijd tussen {0} en {1}.', editar_erro_futuro: 'De tijd kan niet in de toekomst liggen.',
  janela_guardar: 'Opslaan', janela_cancelar: 'Annuleren', aviso_marcado: 'Geregistreerd: {0}, om {1}',
  aviso_retomado: 'Hervat: {0}, sinds {1}', aviso_desfazer: 'Ongedaan maken', dupla_titulo: 'Meervoudige bemanning',
  dupla_nota: 'Twee bestuurders aan boord: 9 h dagelijkse rust binnen elke 30 h, en beschikbaarheid naast de bestuurder telt als onderbreking.',
  dupla_eu: 'Ik', dupla_o_colega: 'Collega', dupla_ao_volante: 'aan het stuur', dupla_ao_lado: 'ernaast',
  dupla_conduz_a_seguir: 'rijdt hierna', dupla_pode_conduzir: 'mag rijden', dupla_seguida: 'Aaneengesloten rijtijd',
  dupla_conduzido_hoje: 'Vandaag gereden', dupla_zero_pausa: 'moet onderbreking nemen',
  dupla_zero_dia: 'geen dagelijkse rijtijd meer', dupla_zero_semana: 'geen wekelijkse rijtijd meer',
  dupla_passa_colega: 'Stuur aan collega overdragen', dupla_passo_eu: 'Ik ga rijden',
  dupla_camiao_nota: 'De tijden van beide bemanningsleden van deze vrachtwagen, geteld als meervoudige bemanning.',
  dupla_jornada_inicio: 'Werkdag sinds {0}', dupla_jornada_fim: 'Rust beginnen uiterlijk {0}',
  servico_titulo: 'Lopende dienst', servico_passageiros_regular: 'Geregelde dienst',
  servico_passageiros_ocasional: 'Ongeregelde dienst', osm_credito: '© OpenStreetMap-bijdragers',
  heroi_vazio: 'Nog geen registraties',
  heroi_vazio_detalhe: 'Registreer je huidige activiteit om de tijden te gaan bijhouden.',
  heroi_livre: 'Je mag rijden', heroi_livre_por_pausa: 'Je mag rijden tot de onderbreking',
  heroi_livre_por_dia: 'Je mag rijden tot het einde van de dag',
  heroi_livre_por_semana: 'Je mag rijden tot de weeklimiet', heroi_zero: 'Je mag niet rijden',
  heroi_zero_por_pausa: 'Neem eerst een onderbreking', heroi_zero_por_dia: 'Dagelijkse rijtijd bereikt',
  heroi_zero_por_semana: 'Wekelijkse rijtijd bereikt', heroi_as: 'tot {0}', heroi_falta: 'einde: {0}',
  heroi_pausa: 'Onderbreking: nog', heroi_pausa_feita: 'Onderbreking genomen: je mag rijden',
  heroi_repouso_diario: 'Dagelijkse rust: nog', heroi_repouso_reduzido: 'Verkorte rust: nog',
  heroi_repouso_fracionado: '2e deel van de rust: nog', heroi_repouso_equipa: 'Rust meervoudige bemanning: nog',
  heroi_repouso_semanal: 'Wekelijkse rust: nog', heroi_repouso_feito: 'Rust genomen',
  heroi_repouso_reduzido_tipo: 'Telt als verkorte rust: geen 11 h binnen 24 h.',
  heroi_semanal_regular: 'Normale wekelijkse rust (45 h): {0}',
  heroi_semanal_reduzido: 'Verkorte wekelijkse rust (24 h): {0}',
  heroi_semanal_apos_12dias: 'Na de 12 dagen: 45 h + 24 h aaneengesloten', heroi_daqui_pausa: 'over {0}',
  heroi_daqui_fim_dia: 'over {0}', heroi_daqui_fim_semana: 'over {0}', heroi_daqui_rd_regular: 'over {0}',
  heroi_daqui_rd_reduzido: 'over {0}', heroi_daqui_rd_fracionado: 'over {0}', heroi_daqui_rd_equipa: 'over {0}',
  heroi_daqui_rs: 'over {0}', heroi_daqui_compensacao: 'over {0}', heroi_atraso_pausa: '{0} te laat',
  heroi_atraso_fim_dia: '{0} overschreden', heroi_atraso_fim_semana: '{0} overschreden',
  heroi_atraso_rd_regular: 'rust {0} te laat', heroi_atraso_rd_reduzido: 'rust {0} te laat',
  heroi_atraso_rd_fracionado: 'rust {0} te laat', heroi_atraso_rd_equipa: 'rust {0} te laat',
  heroi_atraso_rs: 'wekelijkse rust {0} te laat', heroi_atraso_compensacao: '{0} te laat', seguir_titulo: 'Hierna',
  seguir_nota: 'Verwachte tijden als je zonder stoppen doorrijdt.', seguir_vazio: 'Voorlopig niets te doen.',
  seguir_pausa: 'Onderbreking van 45 min (of 15 + 30)', seguir_pausa_parte2: 'Onderbreking van 30 min (2e deel)',
  seguir_pausa_completa: 'Onderbreking genomen', seguir_repouso_completo: 'Rust van {0} genomen',
  seguir_fim_dia: 'Einde dagelijkse rijtijd ({0})', seguir_fim_semana: 'Einde wekelijkse rijtijd ({0})',
  seguir_rd_regular: 'Dagelijkse rust van 11 h beginnen',
  seguir_rd_reduzido: 'Laatste begin voor een verkorte rust van 9 h (nog {0})',
  seguir_rd_fracionado: '2e deel van de rust beginnen (9 h)',
  seguir_rd_equipa: 'Dagelijkse rust van 9 h beginnen (meervoudige bemanning)',
  seguir_rs: 'Wekelijkse rust beginnen ({0})', seguir_compensacao: '{0} verkorte wekelijkse rust compenseren',
  seguir_atrasado: 'Te laat', instr_de: 'van {0}', instr_as: 'om {0}', instr_dia: 'Rijtijd vandaag',
  instr_semana: 'Rijtijd deze week', instr_duas_semanas: 'Rijtijd in twee weken',
  instr_em_fim_dia: 'eindigt als je doorrijdt: {0}', instr_parte2: '15 min al genomen: nog 30 min onderbreking',
  instr_pausa_completa: 'klaar: {0}', instr_pausa_feita: 'onderbreking genomen',
  instr_pausa_noite: 'Tussen 22:00 en 06:00: 3 h aaneengesloten rijtijd', instr_em_repouso: 'In rust',
  instr_em_rd: 'Begin dagelijkse rust uiterlijk', instr_em_rs: 'Begin wekelijkse rust uiterlijk',
  instr_repouso_completo: 'klaar: {0}', instr_repouso_feito: 'dagelijkse rust genomen',
  instr_repouso_semanal_completo: 'klaar: {0}', instr_repouso_semanal_feito: 'wekelijkse rust genomen',
  instr_semanal_regular: 'moet normaal zijn (45 h)', nivel_aviso: 'Let op', nivel_forte: 'Bijna aan de limiet',
  nivel_excedido: 'Limiet overschreden', medidor_faltam: 'nog {0}', medidor_passou: '{0} over',
  alerta_seguida: 'Nog {0} tot {1} aaneengesloten rijtijd: neem een onderbreking van 45 min.',
  alerta_seguida_excedido: '{0} over de {1} aaneengesloten rijtijd zonder onderbreking van 45 min.',
  alerta_seguida_parte: '15 min onderbreking al genomen: nog {0} tot {1}; het 2e deel moet 30 min zijn.',
  alerta_seguida_parte_excedido: '{0} over de {1} zonder het 2e deel van de onderbreking (30 min).',
  alerta_seguida_noturna: 'Tussen 22:00 en 06:00 mag je met de 12-dagenregel maar {1} aaneengesloten rijden: nog {0}.',
  alerta_seguida_noturna_excedido: '{0} over de {1} aaneengesloten nachtelijke rijtijd die met de 12-dagenregel is toegestaan.',
  alerta_dia: 'Nog {0} dagelijkse rijtijd. Dagen tot 10 h deze week nog beschikbaar: {1}.',
  alerta_dia_excedido: '{0} over de dagelijkse rijtijd.', alerta_semana: 'Nog {0} tot de limiet van {1} rijtijd.',
  alerta_semana_excedido: '{0} over de limiet van {1} rijtijd.',
  alerta_repouso_diario: 'De dagelijkse rust moet uiterlijk {0} beginnen.',
  alerta_repouso_diario_excedido: 'De dagelijkse rust is {0} te laat.',
  alerta_repouso_diario_25h: '11 h past niet meer binnen 24 h: de rust telt als verkort (9 h) en moet uiterlijk {0} beginnen.',
  alerta_repouso_diario_25h_excedido: 'Al {0} verkorte rusttijden sinds de laatste wekelijkse rust: het maximum is 3.',
  alerta_repouso_semanal: 'De wekelijkse rust ({1}) moet uiterlijk {0} beginnen.',
  alerta_repouso_semanal_excedido: 'De wekelijkse rust is {0} te laat.',
  alerta_repouso_semanal_12dias: 'Met de 12-dagenregel moet de wekelijkse rust ({1}) uiterlijk {0} beginnen.',
  alerta_repouso_semanal_12dias_excedido: 'De 12 dagen zijn voorbij: de wekelijkse rust is {0} te laat.',
  alerta_compensacao: 'Je moet nog {0} verkorte wekelijkse rust in één keer compenseren, uiterlijk {1}.',
  alerta_compensacao_excedido: 'De termijn ({1}) om {0} verkorte wekelijkse rust te compenseren is verstreken.',
  alerta_trabalho_seguido: 'Nog {0} tot 6 h aaneengesloten werk: neem een pauze.',
  alerta_trabalho_seguido_excedido: '{0} over de 6 h werk zonder pauze.',
  alerta_trabalho_diario: 'Pauzes deze werkdag: {0}. Bij deze arbeidstijd is {1} nodig.',
  alerta_trabalho_diario_excedido: 'Pauzes deze werkdag: {0}, minder dan de vereiste {1}.',
  alerta_trabalho_semana: 'Nog {0} tot 60 h arbeidstijd deze week.',
  alerta_trabalho_semana_excedido: '{0} over de 60 h arbeidstijd deze week.',
  alerta_trabalho_media: 'De gemiddelde wekelijkse arbeidstijd is {0}, boven de 48 h.',
  alerta_trabalho_media_excedido: 'De gemiddelde arbeidstijd over de laatste 17 weken is {0}, boven de 48 h.',
  alerta_trabalho_noturno_ja: 'Er was nachtarbeid deze werkdag: de limiet is 10 h; nog {0}.',
  alerta_trabalho_noturno_excedido: 'Met nachtarbeid: {0} over de 10 h arbeidstijd.',
  alerta_trabalho_noturno_antes: 'Al {0} gewerkt: werk je na middernacht, dan is de werkdag beperkt tot 10 h.',
  alerta_fora_561_titulo: 'Buiten Verordening 561',
  alerta_fora_561: 'Geregelde passagiersdienst tot 50 km: de Europese rij- en rusttijdlimieten gelden niet.',
  alerta_fora_561_nota: 'De dienstregeling en de nationale regels gelden.', fonte_r561: 'Verord. (EG) 561/2006',
  fonte_art3_a: 'Verord. (EG) 561/2006, art. 3, onder a)', fonte_art6_1: 'Verord. (EG) 561/2006, art. 6, lid 1',
  fonte_art6_2: 'Verord. (EG) 561/2006, art. 6, lid 2', fonte_art6_3: 'Verord. (EG) 561/2006, art. 6, lid 3',
  fonte_art6_5: 'Verord. (EG) 561/2006, art. 6, lid 5', fonte_art7: 'Verord. (EG) 561/2006, art. 7',
  fonte_art7_3: 'Verord. (EG) 561/2006, art. 7, derde alinea', fonte_art8_2: 'Verord. (EG) 561/2006, art. 8, lid 2',
  fonte_art8_2a: 'Verord. (EG) 561/2006, art. 8, lid 2, tweede alinea',
  fonte_art8_4: 'Verord. (EG) 561/2006, art. 8, lid 4', fonte_art8_5: 'Verord. (EG) 561/2006, art. 8, lid 5',
  fonte_art8_6: 'Verord. (EG) 561/2006, art. 8, lid 6', fonte_art8_6a: 'Verord. (EG) 561/2006, art. 8, lid 6 bis',
  fonte_art16_4: 'Verord. (EG) 561/2006, art. 16, lid 4', fonte_d15_art4: 'Richtlijn 2002/15/EG, art. 4',
  fonte_d15_art5: 'Richtlijn 2002/15/EG, art. 5', fonte_d15_art7: 'Richtlijn 2002/15/EG, art. 7',
  avisos_ligar: 'Tijdmeldingen',
  avisos_corpo: 'Waarschuwt vóór de onderbreking, het einde van de dagelijkse rijtijd en de dagelijkse en wekelijkse rust.',
  avisos_bloqueado: 'Meldingen zijn geblokkeerd: sta ze toe in de Android-instellingen.',
  avisos_exatos: 'Sta exacte wekkers toe om meldingen op tijd te krijgen.', avisos_autorizar: 'Toestaan',
  avisos_canal: 'Tijdmeldingen', avisos_em: 'Over {0} ({1}).', avisos_agora: 'Nu, om {0}.',
  avisos_titulo_hoje: 'Document verloopt vandaag', avisos_titulo_dias: 'Document verloopt over {0}',
  un_dia: '{0} dag', un_dias: '{0} dagen', validades_titulo: 'Geldigheid van documenten',
  validades_faltam: '{0}: geldig tot {1}.', validades_toca: '{0}: verloopt vandaag.',
  _dias_longos: 'zondag|maandag|dinsdag|woensdag|donderdag|vrijdag|zaterdag', _escolhe: '—', dia_titulo: '{0}',
  dia_titulo_hoje: 'Vandaag', dia_titulo_ontem: 'Gisteren', dia_data: '{0} {1}', dia_hoje: 'Terug naar vandaag',
  dia_anterior: 'Vorige dag', dia_seguinte: 'Volgende dag',
  hoje_resumo: 'Rijden {0} · andere werkzaamheden {1} · beschikbaarheid {2} · onderbrekingen en rust {3}',
  hoje_vazio: 'Niets geregistreerd op deze dag.', hoje_segmento: '{0} · {1} · {2}',
  registo_vazio: 'Niet geregistreerd', registo_preencher: 'Tik om in te vullen', registo_agora: 'nu',
  registo_sem_registo: 'Geen registraties op deze dag.', registo_adicionar: 'Registratie toevoegen',
  folha_tirar_relatorio: 'Rapport maken', limites_titulo: 'Limieten', medidor_dia: 'Rijtijd deze werkdag',
  medidor_dia_10h: 'mag tot 10 h (dagen van 10 h nog vrij deze week: {0})',
  medidor_dia_9h: 'beide dagen van 10 h van deze week al gebruikt',
  medidor_diario_nota: 'dag verlengd tot 10 h ({0}e van de week)', medidor_semana: 'Rijtijd deze week',
  medidor_semana_90: 'Rijtijd deze week (limiet van 90 h)', medidor_semana_nota: '{0} t/m {1}',
  medidor_duas_semanas: 'Rijtijd in twee weken', medidor_duas_nota: 'vorige week: {0}',
  medidor_trabalho_nota: 'pauzes: {0} (nodig: {1})',
  medidor_trabalho_noturno: 'Arbeidstijd deze werkdag (met nachtarbeid)',
  medidor_noturno_nota: 'met nachtarbeid: tot 10 h', medidor_trabalho_seguido: 'Aaneengesloten werk',
  medidor_trabalho_semana: 'Arbeidstijd deze week', medidor_trabalho_semana_nota: 'maximaal 60 h in een week',
  medidor_trabalho_semana_media: 'Gemiddelde wekelijkse arbeidstijd',
  medidor_trabalho_semana_baixa_semanas: 'het gemiddelde telt 17 weken: voorlopig {0}',
  medidor_trabalho_semana_baixa: 'gemiddeld: {0} per week (weken geteld: {1}; tot 48 h)',
  repousos_titulo: 'Rusttijden', repousos_em_curso: 'Lopende rust', repousos_diario: 'Dagelijkse rust',
  repousos_comecar_ate: 'Beginnen uiterlijk {0}', repousos_para_11: '11 h aaneengesloten (of 3 h + 9 h)',
  repousos_pode_reduzir: 'of 9 h (verkort), beginnen uiterlijk {0}: nog {1} verkorte',
  repousos_fracionado: 'gesplitst: het 2e deel moet 9 h zijn',
  repousos_equipa: 'meervoudige bemanning: 9 h binnen 30 h',
  repousos_reduzidos: 'Verkorte dagelijkse rusttijden sinds de laatste wekelijkse rust',
  repousos_semanal: 'Wekelijkse rust', repousos_semanal_ate: 'Beginnen uiterlijk {0}',
  repousos_sem_semanal: 'Nog onbekend wanneer de laatste was', repousos_tem_regular: 'moet normaal zijn (45 h)',
  repousos_compensar: '{0} verkorte wekelijkse rust compenseren',
  repousos_pergunta: 'Heb je vóór de eerste registratie ({0}) een wekelijkse rust genomen?', repousos_sim: 'Ja',
  repousos_nao: 'Nee', repouso_tipo_diario_regular: 'Normale dagelijkse rust',
  repouso_tipo_diario_reduzido: 'Verkorte dagelijkse rust',
  repouso_tipo_diario_equipa: 'Dagelijkse rust meervoudige bemanning',
  repouso_tipo_semanal_regular: 'Normale wekelijkse rust', repouso_tipo_semanal_reduzido: 'Verkorte wekelijkse rust',
  dupla_tempos_de: 'Tijden van',
  dupla_so_ver: 'Alleen bekijken: de registraties van je collega wijzig je op diens telefoon.',
  inserir_titulo: 'Nieuwe registratie', inserir_nota: 'Registreer een activiteit die niet is vastgelegd.',
  inserir_botao: 'Toevoegen', editar_titulo: 'Registratie bewerken', editar_atividade: 'Activiteit',
  editar_inicio: 'Begin', editar_fim: 'Einde',
  editar_a_decorrer: 'Loopt nog: het einde wordt vastgelegd met de volgende activiteit.', editar_local: 'Locatie',
  editar_local_dica: 'Plaats, bedrijf, verzorgingsplaats…', editar_usar_posicao: 'Huidige positie gebruiken',
  editar_a_localizar: 'Locatie bepalen…', editar_sem_posicao: 'Positie kon niet worden bepaald.', editar_pais: 'Land',
  editar_pais_nota: 'Het land waar de activiteit begon (de tachograaf vraagt dit ook).', editar_nota: 'Notitie',
  editar_apagar: 'Registratie verwijderen', editar_apagar_confirmar: 'Tik nogmaals om te verwijderen',
  editar_erro_ordem: 'Het einde moet na het begin liggen.',
  editar_erro_antes: 'Het begin overlapt de vorige registratie ({0}, tot {1}).',
  editar_erro_depois: 'Het einde overlapt de volgende registratie ({0}, vanaf {1}).',
  aviso_apagado: 'Verwijderd: {0}', dia_tipo_titulo: 'Soort dag',
  dia_tipo_nota_janela: 'Markeer vakantie, vrije dagen, feestdagen, ziekte, afwezigheid of opleiding, voor één dag of meerdere dagen achter elkaar.',
  dia_tipo_tipo: 'Soort', dia_tipo_de: 'Van', dia_tipo_ate: 'Tot en met',
  dia_tipo_ate_nota: 'Voor één dag: gelijk laten aan het begin.', dia_tipo_nota: 'Notitie (optioneel)',
  dia_tipo_preencher: 'Lege periodes vullen met rust',
  dia_tipo_preencher_nota: 'Er is {0} niet geregistreerd op deze dagen: dit wordt als rust geregistreerd.',
  dia_tipo_trabalho: 'Werkdag (geen markering)', dia_tipo_botao: 'Soort dag markeren',
  dia_tipo_mudar: 'Soort dag wijzigen',
  dia_tipo_erro_ordem: 'De laatste dag moet gelijk zijn aan of na de eerste liggen (maximaal een jaar).',
  dia_tipo_feito_1: '{0}: {1}', dia_tipo_feito_n: '{0}: {1} dagen',
  dia_tipo_tirado: 'Markering van de dag verwijderd.',
  dia_tipo_preenchido: 'Lege periodes zijn als rust geregistreerd.', tipo_dia_ferias: 'Vakantie',
  tipo_dia_folga: 'Vrije dag', tipo_dia_feriado: 'Feestdag', tipo_dia_baixa: 'Ziek', tipo_dia_falta: 'Afwezig',
  tipo_dia_formacao: 'Opleiding', semana_jornadas: 'Werkdagen', semana_jornada: 'Werkdag {0}',
  semana_conducao: 'Rijden', semana_repouso: 'Rust', semana_vazio: 'Nog geen registraties.',
  semana_desde: 'Sinds de laatste wekelijkse rust ({0}).',
  semana_sem_semanal: 'Wekelijkse rust: nog geen geregistreerd', semana_jornadas_ultimas: 'De laatste {0} werkdagen.',
  semana_a_decorrer: 'loopt', semana_dia_10h: 'dag verlengd tot 10 h ({0}e van de week)',
  semana_repouso_reduzido: '{0}e verkorte rust', semana_devia: 'de rust had uiterlijk {0} moeten beginnen',
  semana_alargadas: 'Dagen van 10 h', semana_alargadas_livres: 'Nog vrij deze week (t/m zondag).',
  semana_reduzidos: 'Verkorte dagelijkse rusttijden',
  semana_reduzidos_livres: 'Nog vrij tot de volgende wekelijkse rust.', semana_falta_titulo: 'Je mag nog rijden',
  semana_falta_seguida: 'Tot de onderbreking', semana_falta_dia: 'Deze werkdag', semana_falta_semana: 'Deze week',
  semana_falta_duas_semanas: 'Deze en vorige week',
  semana_fora_561: 'Geregelde dienst tot 50 km: buiten de limieten van Verordening 561.',
  semana_seguida_noturna: '\'s nachts, met de 12-dagenregel: 3 h', semana_repousos_titulo: 'Te nemen rusttijden',
  semana_rd_em: 'In rust sinds {0}', semana_rd_regular: 'Dagelijkse rust ({0}): beginnen uiterlijk',
  semana_rd_25h: 'Verkorte rust (9 h): beginnen uiterlijk', semana_rd_25h_uso: 'gebruikt een verkorte (nog {0})',
  semana_rs_em: 'Wekelijkse rust: beginnen uiterlijk',
  semana_rs_12dias: 'Wekelijkse rust (12 dagen): beginnen uiterlijk', semana_rs_minimo: 'minstens {0}',
  semana_rs_apos_12dias: 'na de 12 dagen: 45 h + 24 h aaneengesloten',
  semana_rs_dois_reduzidos: 'de vorige was verkort: deze moet normaal zijn (45 h)', semana_ate: 'tot {0}',
  semana_comp_titulo: 'Compensaties', semana_comp_nota: 'Geen verkorte wekelijkse rust te compenseren.',
  semana_comp_tres: 'Elke verkorting wordt in één keer gecompenseerd, aansluitend op een rust van 9 h of meer, vóór het einde van de derde week daarna.',
  semana_comp_nota_par: 'in één keer, aansluitend op een rust van 9 h of meer',
  semana_comp_devia: 'Verkorte wekelijkse rust van {0}', semana_comp_esta: 'gecompenseerd: {0}',
  semana_comp_proxima: 'compenseren uiterlijk {0}', semana_comp_atraso: 'termijn verstreken ({0})',
  semanas_titulo: 'Weken', semanas_fonte: 'Verord. (EG) 561/2006, art. 6, leden 2 en 3',
  semanas_vazio: 'Nog geen rijtijd geregistreerd.', semanas_esta: 'Deze week', semanas_duas: 'Deze en vorige',
  semanas_semana_de: 'Week van {0}', taco_titulo: 'Bestuurderskaart',
  taco_vazio: 'Nog geen kaartbestand (.ddd) geïmporteerd.', taco_importar: '.ddd-bestand importeren',
  taco_como_tirar: 'Hoe krijg ik het bestand?', taco_ajuda_titulo: 'Bestand van de kaart halen',
  taco_ajuda_leitor: 'Download de bestuurderskaart met een kaartlezer aan je telefoon of computer: het bestand heeft de extensie .ddd.',
  taco_ajuda_empresa: 'Je kunt ook je werkgever vragen om het bestand van de laatste download van je kaart.',
  taco_ajuda_depois: 'Kies daarna het bestand: de dagen van de kaart komen naast de registraties van de app, om te vergelijken.',
  taco_titular: 'Houder', taco_numero: 'Kaartnummer', taco_validade: 'Geldig tot',
  taco_validade_guardada: 'Geldigheid van de kaart ({0}) opgeslagen bij de documenten.',
  taco_descarga: 'Laatste download van de kaart',
  taco_descarga_nota: 'De kaart moet minstens om de 28 dagen worden gedownload.',
  taco_descarga_ate: 'Volgende download uiterlijk {0} (nog {1}).',
  taco_descarga_hoje: 'De kaart moet vandaag worden gedownload.',
  taco_descarga_passou: 'De 28 dagen zijn voorbij: de download van de kaart is {0} te laat.',
  taco_dados: 'Dagen op de kaart', taco_de_a: '{0}–{1}', taco_dias_1: '{0} dag', taco_dias_n: '{0} dagen',
  taco_antigo: 'oude gegevens: importeer een recente download',
  taco_erro_formato: 'Dit bestand is geen download van een bestuurderskaart (.ddd).',
  taco_erro_camiao: 'Dit bestand is de download van de tachograaf van het voertuig, niet van de bestuurderskaart.',
  taco_erro_sem_dias: 'Het kaartbestand bevat geen dagen met activiteiten.',
  taco_erro_ficheiro: 'Het gekozen bestand kon niet worden gelezen.',
  taco_outro_titulo: 'Kaart van een andere bestuurder',
  taco_outro_texto: 'Deze kaart is van {0} (nr. {1}), niet van de bestuurder van het profiel. De dagen toch importeren?',
  taco_importar_mesmo: 'Toch importeren', taco_importar_outro: '{0} geïmporteerd van de kaart van {1}.',
  taco_importado: '{0} geïmporteerd van de kaart.',
  taco_nada_novo: 'Niets nieuws: alle dagen uit dit bestand waren al geïmporteerd.', taco_fita_app: 'App',
  taco_fita_cartao: 'Kaart', taco_col_cartao: 'Kaart', taco_col_app: 'App',
  taco_pausa_repouso: 'Onderbreking en rust', taco_sem_cartao: 'Geen kaart in de tachograaf: {0}',
  taco_nada_marcado: 'De kaart heeft geen activiteit op deze dag.',
  taco_app_vazia: 'De app heeft geen registraties op deze dag: je kunt die van de kaart gebruiken.',
  taco_nao_batem_1: 'Eén verschil tussen kaart en app', taco_nao_batem_n: '{0} verschillen tussen kaart en app',
  taco_diferenca: 'Kaart: {0} · App: {1}', taco_diferenca_nada: 'niet geregistreerd', taco_e_mais: 'en nog {0}',
  taco_batem: 'Kaart en app komen overeen', taco_usar: 'Dag van de kaart gebruiken',
  taco_nota_dia: 'Vergeleken van {0} tot {1}, per minuut; verschillen van 1 min tellen niet.',
  taco_usar_titulo: 'Dag van de kaart gebruiken?',
  taco_usar_texto: 'De registraties van de app op deze dag worden vervangen door die van de kaart, voor de uren die de kaart dekt. Je kunt dit daarna ongedaan maken.',
  taco_usar_botao: 'Kaart gebruiken', taco_usado: 'Dag {0}: registraties vervangen door die van de kaart.',
  gasto_titulo_folha: 'Kosten van deze werkstaat', gasto_titulo_viagem: 'Kosten van de rit',
  gasto_periodo: '{0} t/m {1}', gasto_vazio: 'Nog geen kosten in deze periode.', gasto_abastecimento: 'Tankbeurt',
  gasto_despesa: 'Uitgave', gasto_refeicao: 'Maaltijd', gasto_novo_abastecimento: 'Nieuwe tankbeurt',
  gasto_nova_despesa: 'Nieuwe uitgave', gasto_nova_refeicao: 'Nieuwe maaltijd', gasto_gasoleo: 'Diesel',
  gasto_adblue: 'AdBlue (liter)', gasto_adblue_n: '{0} L AdBlue', gasto_n_1: '1 uitgave', gasto_n: '{0} uitgaven',
  gasto_a_receber: 'Te ontvangen van werkgever',
  gasto_a_receber_nota: 'Uit eigen zak betaald: de werkgever betaalt terug.',
  gasto_empresa_pagou: 'Betaald door werkgever', gasto_pessoais: 'Persoonlijk',
  gasto_pessoais_nota: 'Je eigen uitgaven, die niemand terugbetaalt.', gasto_total_pago: 'Totaal betaald',
  gasto_do_bolso: 'uit eigen zak', gasto_da_empresa: 'door werkgever', gasto_pessoal: 'persoonlijk',
  gasto_pago_eu: 'Ik (werkgever betaalt terug)', gasto_pago_empresa: 'Werkgever (tankpas of rekening)',
  gasto_pago_pessoal: 'Ik (persoonlijke uitgave)', gasto_talao: 'Bon', gasto_recibo: 'Bon of factuur',
  gasto_categoria: 'Categorie', gasto_restaurante: 'Restaurant', gasto_restaurante_dica: 'Naam van het restaurant',
  gasto_restaurante_nota: 'Komt in de lijst met restaurants, met parkeerplaats en beoordeling.',
  gasto_data: 'Datum en tijd', gasto_litros_a: 'Diesel (liter)', gasto_litros_b: 'Diesel koelunit (liter)',
  gasto_litros_b_nota: 'De tank van de koelunit, als je die apart hebt getankt.',
  gasto_km: 'Km op de kilometerteller', gasto_valor: 'Betaald bedrag', gasto_moeda: 'Valuta',
  gasto_pago_com: 'Wie betaalde', gasto_pago_com_nota: 'Telt mee voor wat de werkgever je verschuldigd is.',
  gasto_descricao: 'Omschrijving', gasto_descricao_dica: 'Bijv.: tol Westerscheldetunnel', gasto_onde: 'Waar',
  gasto_onde_dica: 'Plaats of locatie', gasto_posto: 'Tankstation', gasto_posto_dica: 'Naam van het tankstation',
  gasto_escolhe: 'Kies…', gasto_da_viagem: 'Uitgave van deze rit ({0})', gasto_apagar: 'Verwijderen',
  gasto_apagar_confirmar: 'Tik nogmaals om te verwijderen', gasto_erro_valor: 'Vul het betaalde bedrag in.',
  gasto_erro_litros: 'Vul het aantal getankte liters in.', gasto_erro_categoria: 'Kies de categorie.',
  gasto_erro_km_numero: 'De km zijn een geheel getal.',
  gasto_erro_km: 'De km ({0}) mogen niet lager zijn dan bij een eerdere tankbeurt ({1} km, {2}).',
  gasto_erro_km_depois: 'De km ({0}) mogen niet hoger zijn dan bij een latere tankbeurt ({1} km, {2}).',
  gasto_erro_sumiu: 'Deze uitgave bestaat niet meer.', categoria_alimentacao: 'Eten', categoria_portagem: 'Tol',
  categoria_estacionamento: 'Parkeren', categoria_duche: 'Douche', categoria_lavagem: 'Wassen',
  categoria_reparacao: 'Reparatie', categoria_alojamento: 'Overnachting', categoria_multa: 'Boete',
  categoria_adiantamento: 'Voorschot', categoria_outro: 'Overig', restaurantes_titulo: 'Restaurants',
  restaurantes_recentes: 'nieuwste eerst', restaurantes_por_distancia: 'dichtstbijzijnde eerst',
  restaurantes_perto: 'In de buurt', restaurantes_por_data: 'Op datum', restaurantes_a: 'op {0}',
  restaurantes_vazio: 'Nog geen restaurants. Registreer een maaltijd of voeg een restaurant toe.',
  restaurantes_registar: 'Maaltijd registreren', restaurantes_juntar: 'Restaurant toevoegen',
  restaurantes_sem_posicao: 'Geen positie: zet locatie aan.', restaurantes_refeicoes_1: '1 maaltijd',
  restaurantes_refeicoes_n: '{0} maaltijden', restaurantes_sem_refeicoes: 'Geen maaltijden geregistreerd',
  restaurantes_ultima: 'laatste op {0}', restaurantes_pagaste: '{0} betaald',
  restaurantes_no_periodo: 'Maaltijden op deze werkstaat', restaurantes_media: 'gemiddeld {0}',
  restaurante_titulo: 'Restaurant', restaurante_nome: 'Naam', restaurante_nome_dica: 'Naam van het restaurant',
  restaurante_parque: 'Parkeerplaats voor vrachtwagens',
  restaurante_parque_sim: 'Heeft parkeerplaats voor vrachtwagens',
  restaurante_parque_nao: 'Geen parkeerplaats voor vrachtwagens', restaurante_nao_sei: 'Weet ik niet',
  restaurante_com_parque: 'Met parkeerplaats voor vrachtwagens',
  restaurante_sem_parque: 'Zonder parkeerplaats voor vrachtwagens', restaurante_avaliacao: 'Beoordeling',
  restaurante_avaliacao_n: '{0} van 5 sterren', restaurante_sem_avaliacao: 'Geen beoordeling',
  restaurante_nota: 'Notitie', restaurante_nota_dica: 'Bijv.: goede dagschotel, zondag gesloten',
  restaurante_apagar: 'Restaurant verwijderen',
  restaurante_apagar_nota: 'De geregistreerde maaltijden blijven bij de kosten.',
  restaurante_erro_nome: 'Vul de naam van het restaurant in.',
  restaurante_ja_existe: 'Er is al een restaurant met de naam \'{0}\'.',
  ler_sem_conta: 'Log in om foto\'s te laten lezen.', ler_a_ler: 'Foto lezen…',
  ler_falhou: 'De foto kon niet worden gelezen.',
  ler_sem_rede: 'Geen netwerk: de foto blijft bewaard en wordt later gelezen.',
  ler_nada: 'Er is niets uit de foto gelezen.', ler_preenchido: 'Ingevuld met wat er gelezen is: controleer het.',
  ler_mantido: 'Foto gelezen; velden die je al had ingevuld blijven staan.',
  ler_nota_talao: 'Maak een foto van de bon: liters, bedrag en datum worden ingevuld.',
  ler_nota_recibo: 'Maak een foto van de bon: bedrag en datum worden ingevuld.',
  ler_nota_documento: 'Foto\'s of bestanden van dit document.',
  ler_nota_ordem: 'Bij meerdere foto\'s komt elk veld uit de eerste foto waarop het staat.', viagem_titulo: 'Rit',
  viagem_em_curso: 'Lopend', viagem_sem: 'Geen lopende rit.', viagem_nova: 'Nieuwe rit',
  viagem_editar: 'Rit bewerken', viagem_terminar: 'Rit beëindigen', viagem_partida: 'Vertrek',
  viagem_descarga: 'Lossen', viagem_fim_servico: 'Einde dienst', viagem_regresso: 'Terugreis',
  viagem_conduzido: 'Gereden tijdens deze rit', viagem_km_previstos: '{0} km verwacht', viagem_matricula: 'Kenteken',
  viagem_matricula_trator: 'Kenteken trekker', viagem_matricula_reboque: 'Kenteken oplegger',
  viagem_mercadoria: 'Lading', viagem_temperatura: 'Temperatuur', viagem_referencia: 'Referentie',
  viagem_valor: 'Ritprijs', viagem_adr: 'ADR (gevaarlijke stoffen)', viagem_tipo: 'Dienst',
  viagem_depois_descarga: 'Het lossen stond gepland om {0}. Als je al gelost hebt, beëindig dan de rit.',
  viagem_depois_fim_servico: 'De dienst eindigde om {0}. Als die al klaar is, beëindig dan de rit.',
  viagem_clientes: 'Laden en lossen', viagem_clientes_passageiros: 'Haltes', viagem_cliente_carga: 'Laden',
  viagem_cliente_descarga: 'Lossen', viagem_cliente_paragem: 'Halte', viagem_documentos: 'Documenten',
  viagem_documentos_vazio: 'Geen documenten. Voeg de CMR, de vrachtbrief of het afleverbewijs toe.',
  viagem_documentos_vazio_passageiros: 'Geen documenten. Voeg het reisblad toe.',
  viagem_documentos_vazio_regular: 'Geen documenten.', viagem_juntar_documento: 'Document toevoegen',
  viagem_sem_folha: 'geen reisblad',
  viagem_sem_folha_aviso: 'Ongeregelde dienst zonder reisblad: dat moet aan boord zijn.',
  viagem_folhas_56: 'Reisbladen',
  viagem_folhas_56_nota: 'Elke ongeregelde dienst heeft een eigen reisblad aan boord.',
  viagem_a_seguir: 'Volgende ritten',
  viagem_a_seguir_nota: 'Worden de lopende rit zodra je de huidige rit beëindigt.', viagem_parte: 'deel {0}',
  viagem_marcar_feito: 'Klaar', viagem_feito_aviso: 'Etappe gemarkeerd als klaar', viagem_feito_as: 'klaar {0}',
  viagem_anexos: 'Ritdocumenten', viagem_anexos_nota: 'Worden bewaard bij de documenten van deze rit.',
  viagem_erro_sem: 'Er is geen lopende rit.', nova_titulo: 'Nieuwe rit', nova_criar: 'Rit aanmaken',
  nova_origem: 'Vertrekpunt', nova_destino: 'Bestemming', nova_origem_passageiros: 'Begin van de dienst',
  nova_destino_passageiros: 'Bestemming van de dienst', nova_regresso: 'Terugreis (optioneel)',
  nova_regresso_nota: 'Waar de rit na het lossen eindigt.', nova_km: 'Verwachte km', nova_km_inicio: 'Km bij begin',
  nova_partida: 'Vertrek', nova_descarga: 'Lossen', nova_em_dupla: 'Meervoudige bemanning (twee bestuurders)',
  nova_ida_volta: 'Heen en terug', nova_mais_paragens: 'Stops onderweg',
  nova_mais_paragens_passageiros: 'Haltes van de dienst',
  nova_mais_paragens_nota: 'In de volgorde waarin je ze aandoet.', nova_paragem_tipo: 'Soort',
  nova_paragem_onde: 'Waar', nova_paragem_quando: 'Wanneer', nova_paragem_tirar: 'Stop verwijderen',
  nova_ordem: 'Omhoog in volgorde', nova_juntar_carga: '+ Laden', nova_juntar_descarga: '+ Lossen',
  nova_juntar_paragem: '+ Stop', nova_opcional: 'Optioneel', nova_fim_servico_nota: 'Wanneer de dienst eindigt.',
  nova_erro_origem: 'Vul het vertrekpunt in.', nova_erro_destino: 'Vul de bestemming in.',
  nova_erro_partida: 'Vul de vertrektijd in.', nova_erro_descarga: 'Het lossen kan niet vóór het vertrek liggen.',
  nova_erro_numero: '{0}: vul een getal in.', nova_erro_paragem: 'Vul in waar stop {0} is.',
  nova_erro_paragem_partida: 'Stop {0} ligt vóór het vertrek.',
  nova_erro_paragem_ordem: 'Stop {0} staat gepland vóór stop {1}: wijzig de volgorde of de tijd.',
  nova_erro_paragem_descarga: 'Stop {0} ligt na het lossen.', terminar_titulo: 'Rit beëindigen',
  terminar_km_fim: 'Km aan het einde', terminar_botao: 'Beëindigen',
  terminar_km_nota: 'Optioneel. Bij begin: {0} km.',
  terminar_km_erro: 'De km aan het einde mogen niet lager zijn dan bij het begin ({0} km).',
  terminar_km_erro_numero: 'De km zijn een geheel getal.', docv_titulo: 'Ritdocument', docv_tipo: 'Soort document',
  docv_ficheiros: 'Foto\'s of bestanden', docv_nota: 'Notitie', docv_apagar: 'Document verwijderen',
  docv_erro_vazio: 'Voeg een foto, een bestand of een notitie toe.',
  docv_erro_sumiu: 'Dit document bestaat niet meer.', docv_cmr: 'CMR', docv_guia: 'Vrachtbrief',
  docv_documento_de_carga: 'Laaddocument', docv_documento_de_descarga: 'Losdocument',
  docv_comprovativo_de_entrega: 'Afleverbewijs', docv_ticket_termografo: 'Bon van de temperatuurrecorder',
  docv_folha_itinerario: 'Reisblad', docv_outro: 'Ander document',
  fonte_1073_art12: 'Verord. (EG) 1073/2009, art. 12', anexo_digitalizar: 'Scannen', anexo_foto: 'Foto',
  anexo_ficheiro: 'Bestand', anexo_nota: 'Foto\'s of bestanden (max. 15 MB per stuk).', anexo_a_guardar: 'Opslaan…',
  anexo_grande: '\'{nome}\' is groter dan 15 MB.', anexo_falhou: 'Het bestand kon niet worden opgeslagen.',
  anexo_nao_esta: 'Het bestand staat niet meer op deze telefoon.', anexo_tirar: '\'{nome}\' verwijderen',
  avaliacao_1: '★ 1 — slecht', avaliacao_2: '★ 2 — matig', avaliacao_3: '★ 3 — redelijk', avaliacao_4: '★ 4 — goed',
  avaliacao_5: '★ 5 — zeer goed', aviso_apagado_gasto: 'Verwijderd: {0}',
  aviso_apagado_restaurante: 'Verwijderd: {0}', aviso_apagado_documento: 'Verwijderd: {0}',
  transporte_passageiros_regular: 'Geregelde dienst', transporte_passageiros_ocasional: 'Ongeregelde dienst',
  _mes_ano: '{0} {1}',
  _meses_longos: 'januari|februari|maart|april|mei|juni|juli|augustus|september|oktober|november|december',
  _edc_apagar: 'Verwijderen', _edc_apagar_confirmar: 'Tik nogmaals om te verwijderen', _edc_opcional: 'Optioneel',
  _edc_pais: 'Land', _edc_escolhe: 'Kies…', _edc_nao_existe: 'Bestaat niet meer: is inmiddels verwijderd.',
  _edc_erro_valor: 'Vul een bedrag groter dan nul in.', _edc_erro_nome: 'Vul de naam in.',
  _edc_erro_prazo: 'De termijn is een aantal dagen (0 tot 999).', empresa_resultado: 'Resultaat van de maand',
  empresa_mes_anterior: 'Vorige', empresa_mes_seguinte: 'Volgende', empresa_mes_atual: 'Huidige maand',
  empresa_fretes: 'Vrachten', empresa_fretes_do_mes: 'Vrachten van de maand', empresa_fretes_1: '1 vracht',
  empresa_fretes_n: '{0} vrachten', empresa_custos_1: '1 kostenpost', empresa_custos_n: '{0} kostenposten',
  empresa_fixos: 'Vaste kosten', empresa_fixos_nota: 'Terugkerende kosten: lease, verzekeringen, boekhouder…',
  empresa_fixos_vazio: 'Geen vaste kosten geregistreerd.', empresa_gastos: 'Uitgaven',
  empresa_gastos_nota: 'Uitgaven van de maand en boodschappen voor de vrachtwagen (zonder het deel voor thuis)',
  empresa_sobra: 'Over deze maand',
  empresa_nota_gestao: 'Beheersoverzicht, zonder btw of belastingen. Verschillende valuta worden niet omgerekend.',
  empresa_por_cobrar: 'Te innen', empresa_por_cobrar_curto: 'te innen',
  empresa_faturado_por_receber: 'Gefactureerd, te ontvangen', empresa_por_faturar: 'Te factureren',
  empresa_vencidas_1: '1 vervallen factuur', empresa_vencidas_n: '{0} vervallen facturen',
  empresa_nada_por_cobrar: 'Niets te innen.', empresa_vence: 'vervalt op {0}',
  empresa_venceu: '{0} geleden vervallen', empresa_sem_vencimento: 'geen vervaldatum',
  empresa_fatura_n: 'Factuur {0}', empresa_pago_em: 'betaald op {0}', empresa_sem_cliente: 'Geen klant',
  empresa_fretes_vazio: 'Geen vrachten deze maand.', empresa_novo_frete: 'Nieuwe vracht',
  empresa_novo_cliente: 'Nieuwe klant', empresa_novo_custo: 'Nieuwe vaste kosten', empresa_clientes: 'Klanten',
  empresa_clientes_vazio: 'Nog geen klanten: ze verschijnen hier zodra je een vracht registreert.',
  frete_editar: 'Vracht', frete_cliente: 'Klant', frete_cliente_nota: 'Een nieuwe klant komt in de klantenlijst.',
  frete_data: 'Datum van de dienst', frete_valor: 'Bedrag', frete_moeda: 'Valuta', frete_viagem: 'Rit',
  frete_sem_viagem: 'Geen rit', frete_descricao: 'Omschrijving',
  frete_descricao_dica: 'Bijv.: Rotterdam → Madrid, 24 pallets', frete_estado: 'Status',
  frete_por_faturar: 'Te factureren', frete_faturado: 'Gefactureerd', frete_pago: 'Betaald',
  frete_fatura_numero: 'Factuurnr.', frete_fatura_data: 'Factuurdatum', frete_vencimento: 'Vervaldatum',
  frete_vencimento_nota: 'De factuurdatum plus de betalingstermijn van de klant, tenzij je een andere invult.',
  frete_pago_em: 'Betaald op', frete_ficheiros: 'Factuur, CMR en andere bestanden',
  frete_ficheiros_nota: 'Foto\'s of bestanden van de vracht.', frete_nota: 'Notitie', cliente_editar: 'Klant',
  cliente_nome: 'Naam', cliente_nif: 'Btw-nummer', cliente_nif_curto: 'Btw {0}',
  cliente_prazo: 'Betalingstermijn (dagen)', cliente_prazo_nota: 'Gerekend vanaf de factuurdatum.',
  cliente_prazo_n: '{0} dagen', cliente_ja_existe: 'Er bestaat al een klant \'{0}\'.',
  cliente_nao_apaga: 'Kan niet worden verwijderd: er zijn {0} vracht(en). Verwijder of wijzig eerst de vrachten.',
  custo_editar: 'Vaste kosten', custo_tipo: 'Soort', custo_descricao: 'Omschrijving',
  custo_descricao_dica: 'Bijv.: verzekeraar, contract', custo_valor: 'Bedrag', custo_periodicidade: 'Herhaalt',
  custo_inicio: 'Vanaf', custo_fim: 'Tot', custo_fim_nota: 'Leeg zolang het doorloopt.',
  custo_erro_datas: 'De einddatum ligt vóór de begindatum.', custo_ate: 'tot {0}', custo_acabou: 'beëindigd op {0}',
  custo_no_mes: '{0} per maand', custo_leasing: 'Lease / huur', custo_seguro: 'Verzekering',
  custo_iuc: 'Motorrijtuigenbelasting', custo_inspecao: 'Keuring', custo_tacografo: 'Tachograaf',
  custo_contabilista: 'Boekhouder', custo_seguranca_social: 'Sociale premies', custo_telemovel: 'Telefoon',
  custo_outro: 'Overig', periodicidade_mensal: 'Elke maand', periodicidade_anual: 'Eén keer per jaar',
  aviso_apagado_frete: 'Vracht verwijderd: {0}', aviso_apagado_cliente: 'Klant verwijderd: {0}',
  aviso_apagado_custo: 'Kosten verwijderd: {0}', validades_sem_data: 'Geen datum: tik om toe te voegen',
  validades_caducou: '{0} geleden verlopen', validades_ok: 'Geldig: nog {0}',
  validades_pode_revalidar: 'Nog {0}: je kunt al verlenging aanvragen', _validades_faltam_dias: 'Nog {0}',
  _validades_acaba_hoje: 'Verloopt vandaag', _validades_atencao_1: '1 actie nodig',
  _validades_atencao_n: '{0} acties nodig', doc_carta: 'Rijbewijs', doc_cartao_condutor: 'Bestuurderskaart',
  doc_cam: 'Code 95 (vakbekwaamheid)', doc_exame_medico: 'Medische keuring', doc_adr: 'ADR-certificaat',
  doc_identificacao: 'Identiteitskaart', doc_passaporte: 'Paspoort',
  doc_cartao_saude: 'Europese ziekteverzekeringskaart', doc_seguro: 'Verzekering', documento_outro: 'Ander document',
  documento_juntar: 'Document toevoegen', documento_qual: 'Document', documento_nome: 'Naam',
  documento_nome_dica: 'Bijv.: bedrijfspas', documento_fotos: 'Foto\'s',
  documento_fotos_nota: 'Een foto van de voorkant is genoeg om de geldigheid te lezen.',
  documento_validade: 'Geldig tot',
  _documento_validade_cam: 'Op de kwalificatiekaart of bij code 95 op het rijbewijs.',
  documento_codigo95: 'Code 95 (op het rijbewijs)', documento_codigo95_nota: 'De datum die naast code 95 staat.',
  documento_cam_da_carta: 'Code 95 staat op het rijbewijs: geldig tot {0}.',
  documento_sem_nome: 'Vul de naam van het document in.',
  documento_sem_nada: 'Vul de geldigheid in of voeg een foto toe.', revalidacao_nascimento: 'Geboortedatum',
  revalidacao_carta_desde: 'Rijbewijs sinds',
  revalidacao_carta_desde_nota: 'De datum van het eerste rijbewijs (de regels zijn in 2013 gewijzigd).',
  revalidacao_usar: 'Deze datum gebruiken',
  revalidacao_caducada: 'Het rijbewijs is verlopen: regel de verlenging direct (medische verklaring en aanvraag bij het IMT).',
  revalidacao_pode_ja: 'Je kunt de verlenging al aanvragen: geldig tot {0}.',
  revalidacao_pedir: 'De verlenging kan worden aangevraagd vanaf {0}.',
  revalidacao_levar: 'Neem de medische verklaring mee (groep 2).',
  revalidacao_levar_psicologica: 'Neem de medische verklaring en de psychologische beoordeling mee (groep 2, vanaf 50 jaar).',
  revalidacao_seguinte: 'Hierna loopt de volgende tot {0} (om de 5 jaar tot 65, daarna om de 2 jaar).',
  revalidacao_regime_idade: 'Groep 2 (C, CE, D): verlengen om de 5 jaar tot 65, daarna om de 2 jaar.',
  revalidacao_regime_habilitacao: 'Rijbewijs van vóór 2 januari 2013: controleer bij het IMT de data van de oude regeling.',
  revalidacao_falta: 'Vul de geboortedatum in om de volgende verlengingen te zien.',
  revalidacao_fonte: 'Portugese rijbewijsregeling (DL 138/2012).',
  revalidacao_cam_caducado: 'Code 95 is verlopen: zonder nascholing mag je niet beroepsmatig rijden.',
  revalidacao_cam_formacao: 'Voor verlenging van code 95 is 35 h nascholing nodig, te volgen vóór het einde van de geldigheid.',
  revalidacao_cam_geral: 'Code 95 is 5 jaar geldig; de geldigheid staat op de kwalificatiekaart of bij code 95 op het rijbewijs.',
  revalidacao_difere: 'Op het rijbewijs loopt code 95 tot {0}.', arquivo_titulo: 'Archief',
  arquivo_nota: 'Contracten, loonstroken en andere papieren, altijd bij de hand.',
  arquivo_juntar: 'Aan archief toevoegen', arquivo_editar: 'Archief', arquivo_ficheiros: 'Bestanden',
  arquivo_tipo: 'Soort', arquivo_titulo_campo: 'Titel', arquivo_titulo_dica: 'Bijv.: loonstrook maart',
  arquivo_data: 'Datum', arquivo_sem_ficheiros: 'Voeg minstens één bestand toe.', pessoal_contrato: 'Contract',
  pessoal_recibo_vencimento: 'Loonstrook', pessoal_outro: 'Overig', compras_lista: 'Boodschappenlijst',
  compras_lista_de: 'Boodschappenlijst · {0}', compras_artigos_1: '1 artikel', compras_artigos_n: '{0} artikelen',
  compras_enviar: 'Lijst versturen', compras_juntar_lista: 'Aan lijst toevoegen',
  compras_juntar_camiao: 'Aan vrachtwagen toevoegen', compras_qtd: 'Aantal', compras_lista_vazia: 'De lijst is leeg.',
  compras_no_carrinho: 'In het winkelwagentje', compras_no_carrinho_nota: 'Tik om uit het winkelwagentje te halen.',
  compras_terminar: 'Boodschappen afronden', compras_terminar_botao: 'Afronden',
  compras_habitual: 'Het vaste lijstje',
  compras_terminar_nota: '{0} in het winkelwagentje. Voeg de bon toe: het bedrag gaat naar de uitgaven van de maand.',
  compras_guardar_camiao: 'Wat ik kocht in de vrachtwagen opslaan', compras_editar: '{0} bewerken',
  compras_camiao: 'In de vrachtwagen', compras_camiao_vazio: 'Niets opgeslagen in de vrachtwagen.',
  compras_a_vencer_1: '1 artikel bijna over de datum', compras_a_vencer_n: '{0} artikelen bijna over de datum',
  compras_acabou: 'Op', compras_acabou_rotulo: '{0} is op', compras_acabou_aviso: '{0} is op: terug op de lijst.',
  compras_validade_passou: 'over de datum ({0})', compras_validade_hoje: 'vandaag over de datum',
  compras_validade_amanha: 'morgen over de datum', compras_validade_ate: 'houdbaar tot {0}',
  compras_gasto: 'Uitgegeven aan boodschappen',
  compras_gasto_nota: 'Het deel voor thuis telt niet als uitgave voor de vrachtwagen.',
  compras_gasto_vazio: 'Geen boodschappen geregistreerd deze maand.', compras_registar: 'Boodschappen registreren',
  compras_total: 'Totaal', compras_idas_1: '1 keer', compras_idas_n: '{0} keer', compras_para_casa: 'Voor thuis',
  compras_total_camiao: 'vrachtwagen: {0}', compras_casa_curto: 'thuis {0}', compras_ida_sem_loja: 'Boodschappen',
  compras_qtd_mudou: '{0}: aantal gewijzigd in {1}.', compras_ja_na_lista: '{0} staat al op de lijst.',
  compras_ja_esta: '{0} is al in de vrachtwagen.', compras_ja_no_camiao: '{0}: er is nog in de vrachtwagen ({1}).',
  compras_ja_na_lista_curto: 'op de lijst', compras_no_camiao_curto: 'in de vrachtwagen: {0}',
  compras_erro_nome: 'Vul de naam van het artikel in.', compras_erro_valor: 'Vul het bedrag van de bon in.',
  compras_erro_casa: 'Het deel voor thuis kan niet hoger zijn dan het bedrag.',
  compras_nada_no_carrinho: 'Er zit niets in het winkelwagentje.',
  compras_terminado: 'Boodschappen geregistreerd: {0}.', compras_artigo: 'Artikel', compras_nome: 'Naam',
  compras_quantidade: 'Hoeveelheid', compras_quantidade_dica: 'Bijv.: 2, 1 kg, 6 × 1,5 L', compras_seccao: 'Afdeling',
  compras_validade: 'Houdbaarheid', compras_validade_nota: 'Om te waarschuwen voordat het over de datum is.',
  compras_levo_sempre: 'Altijd mee (vast)', compras_tirar: 'Van de lijst halen', compras_tirar_curto: 'Weghalen',
  compras_talao: 'Bon', compras_linhas: 'Regels van de bon',
  compras_linhas_nota: 'Markeer wat voor thuis is: het deel voor thuis wordt vanzelf berekend.',
  compras_valor: 'Totaalbedrag', _compras_valor_nota: 'Het totaal van de bon.', compras_moeda: 'Valuta',
  compras_casa: 'Deel voor thuis', compras_casa_nota: 'Wat niet voor de vrachtwagen is (optioneel).',
  compras_loja: 'Winkel', compras_loja_dica: 'Bijv.: Albert Heijn, Lidl', compras_data: 'Datum',
  aviso_apagado_artigo: '{0} weggehaald', aviso_apagada_compra: 'Boodschappen verwijderd: {0}',
  compras_habitual_nota: 'Kies wat je aan de lijst wilt toevoegen. Artikelen gemarkeerd als "altijd mee" staan hier.',
  compras_juntar_escolhidos: 'Aan lijst toevoegen', compras_juntados: '{0} artikelen aan de lijst toegevoegd.',
  compras_juntados_1: '1 artikel aan de lijst toegevoegd.', compras_nada_juntado: 'Niets nieuws om toe te voegen.',
  seccao_frescos: 'Vers', seccao_padaria: 'Bakkerij', seccao_frio: 'Koeling', seccao_mercearia: 'Kruidenierswaren',
  seccao_bebidas: 'Dranken', seccao_higiene: 'Verzorging', seccao_cabine: 'Cabine', seccao_outro: 'Overig',
  compras_palavras_frescos: 'fruit|appel|appels|banaan|sinaasappel|peer|tomaat|sla|salade|ui|aardappel|wortel|komkommer|eieren|groente',
  compras_palavras_padaria: 'brood|bolletje|broodje|cake|croissant|beschuit|stokbrood',
  compras_palavras_frio: 'ham|kaas|yoghurt|boter|worst|knakworst|rookvlees|vleeswaren|room|vlees|kip|vis|ijs',
  compras_palavras_mercearia: 'rijst|pasta|tonijn|bonen|kikkererwten|suiker|olijfolie|olie|zout|koffie|thee|koekjes|ontbijtgranen|soep|conserven|noten|chocolade',
  compras_palavras_bebidas: 'water|melk|sap|bier|frisdrank|cola|wijn|drinken|spa',
  compras_palavras_higiene: 'shampoo|douchegel|zeep|tandpasta|tandenborstel|deodorant|wc-papier|vochtige doekjes|scheermesjes|zakdoekjes',
  compras_palavras_cabine: 'afwasmiddel|spons|zakken|keukenrol|borden|bekers|bestek|gas|batterijen|aansteker|lucifers|schoonmaak',
  artigo_agua: 'Water', artigo_leite: 'Melk', artigo_sumos: 'Sap', artigo_cafe: 'Koffie', artigo_pao: 'Brood',
  artigo_pao_forma: 'Casinobrood', artigo_fruta: 'Fruit', artigo_tomate: 'Tomaten', artigo_salada: 'Sla',
  artigo_ovos: 'Eieren', artigo_fiambre: 'Ham', artigo_queijo: 'Kaas', artigo_iogurtes: 'Yoghurt',
  artigo_manteiga: 'Boter', artigo_chourico: 'Chorizo', artigo_salsichas: 'Worstjes', artigo_atum: 'Tonijn',
  artigo_massa: 'Pasta', artigo_arroz: 'Rijst', artigo_feijao: 'Bonen', artigo_sopa: 'Soep',
  artigo_bolachas: 'Koekjes', artigo_cereais: 'Ontbijtgranen', artigo_frutos_secos: 'Noten', artigo_acucar: 'Suiker',
  artigo_azeite: 'Olijfolie', artigo_papel_higienico: 'Wc-papier', artigo_gel_banho: 'Douchegel',
  artigo_pasta_dentes: 'Tandpasta', artigo_toalhitas: 'Vochtige doekjes', artigo_papel_cozinha: 'Keukenrol',
  artigo_sacos_lixo: 'Vuilniszakken', artigo_detergente_loica: 'Afwasmiddel', artigo_pratos_copos: 'Borden en bekers',
  artigo_gas_fogareiro: 'Gasbusje (kooktoestel)', compras_embalagens_agua: '6 × 1,5 L|5 L|12 × 0,5 L',
  compras_embalagens_leite: '1 L|6 × 1 L', compras_embalagens_sumos: '1 L|6 × 0,2 L',
  compras_embalagens_cafe: '250 g|10 capsules', compras_embalagens_fruta: '1 kg|6', compras_embalagens_ovos: '6|12',
  compras_embalagens_iogurtes: '4|8', compras_embalagens_atum: '3 blikjes|6 blikjes',
  compras_embalagens_massa: '500 g|1 kg', compras_embalagens_arroz: '1 kg|500 g',
  compras_embalagens_papel_higienico: '4 rollen|12 rollen', compras_embalagens_gas_fogareiro: '1|4',
  ler_nota_compra: 'Fotografeer de bon: bedrag, winkel en regels worden vanzelf ingevuld.',
  ler_nota_ficheiros: 'Foto\'s, PDF of andere bestanden.',
  relatorio_meses: 'januari|februari|maart|april|mei|juni|juli|augustus|september|oktober|november|december',
  folha_titulo: 'Werkstaat', folha_periodo: '{0} t/m {1}', folha_configurar: 'Instellen in profiel',
  folha_sem_modelo: 'Geef in je profiel aan hoe je betaald wordt (vast loon, kilometers of ritten) om hier de werkstaat van de maand te zien.',
  folha_ordenado: 'Loon', folha_ordenado_base: 'Basisloon', folha_ordenado_nota: 'per maand', folha_km: 'Kilometers',
  folha_km_sem_leitura: 'stand van de kilometerteller ontbreekt', folha_valor_km: '{0} × {1}/km',
  folha_km_conta: 'volgens de kilometerteller', folha_km_viagens: 'volgens de ritten',
  folha_km_previstos: 'Er zijn ritten zonder stand van de kilometerteller: de verwachte kilometers tellen.',
  folha_km_proibido: 'Let op: een chauffeur in loondienst per kilometer betalen is mogelijk niet toegestaan ({0}).',
  folha_km_camioes: 'Eén regel per vrachtwagen die in de periode is gebruikt.', folha_viagens: 'Ritten',
  folha_fins_semana: 'Ritten in het weekend', folha_feriados: 'Ritten op feestdagen',
  folha_valor_viagens: '{0} × {1}',
  folha_feriados_sem_lista: 'Geen lijst met feestdagen voor het land van het contract: ritten op feestdagen tellen als normaal.',
  folha_dias: 'Dagen met werk', folha_total: 'Verwacht totaal (bruto)',
  folha_total_combinado: 'Verwacht totaal: basis en ritten (bruto)',
  folha_minimo_falta: 'Het loon ligt {0} onder het minimumloon ({1}).',
  folha_simulacao: 'Simulatie: brutobedragen, vóór inhoudingen en belastingen. De loonstrook van de werkgever is bepalend.',
  folha_falta_inicio: 'De stand van de kilometerteller aan het begin van de werkstaat ontbreekt.',
  folha_dar_inicio: 'Beginnen', folha_por_fechar: 'De werkstaat van {0} is nog niet afgesloten.',
  folha_fecha_hoje: 'De werkstaat sluit vandaag.', folha_fechar: 'Werkstaat afsluiten',
  folha_fechar_guardar: 'Afsluiten en opslaan',
  folha_relatorio_pronto: 'Werkstaat van {0} afgesloten: maak het rapport voor de werkgever.',
  folha_fechada_em: 'Afgesloten op {0}.', folha_corrigir: 'Laatste afsluiting corrigeren',
  folha_fechadas: 'Afgesloten werkstaten', folha_km_fechada: '{0}', folha_inicio_titulo: 'Begin van de werkstaat',
  folha_inicio: 'Beginnen', folha_camiao: 'Kenteken', folha_leitura: 'Kilometerstand aan het begin',
  folha_inicio_nota: 'De kilometerstand waarmee de werkstaat begint te tellen.',
  folha_inicio_sugestao: 'Laatst bekende stand: {0} ({1})',
  folha_erro_leitura: 'Vul de kilometerstand in (in km, zonder decimalen).',
  folha_fechar_titulo: 'Werkstaat afsluiten', folha_corrigir_titulo: 'Afsluiting corrigeren',
  folha_modo: 'Kilometers', folha_modo_conta_km: 'Volgens de kilometerteller',
  folha_modo_total: 'Totaal van de periode', folha_leitura_fecho: 'Kilometerstand bij afsluiten',
  folha_total_km: 'Kilometers in de periode', folha_foto: 'Foto van de kilometerteller',
  folha_foto_nota: 'Een foto van de kilometerteller dient als bewijs en vult de stand in.',
  folha_fechar_nota: 'Controleer de kilometers en sluit af: de waarden worden opgeslagen.',
  folha_fechar_nota_atrasada: 'Deze periode is al een paar dagen voorbij: controleer de kilometers zorgvuldig.',
  folha_ultima_conhecida: 'laatst bekende: {0} ({1})', folha_reabrir: 'Werkstaat heropenen',
  folha_reabrir_confirmar: 'Tik nogmaals om te heropenen',
  folha_erro_total: 'Vul het totaal aantal kilometers van de periode in.',
  folha_erro_inicio: 'De beginstand van vrachtwagen {0} ontbreekt.',
  folha_erro_menor: 'De eindstand ({0}) is lager dan de beginstand ({1}).',
  folha_erro_periodo: 'Deze periode is nog niet begonnen.', folha_previa: '{0} · verwacht totaal {1}',
  folha_confirmar_muitos: '{0} in één periode is veel: controleer de standen.',
  folha_confirmar_cedo: 'De periode eindigt pas op {0}: nu al afsluiten?',
  folha_fechada_aviso: 'Werkstaat van {0} afgesloten: {1}',
  folha_corrigida_aviso: 'Afsluiting van {0} gecorrigeerd: {1}', aviso_folha_reaberta: 'Werkstaat van {0} heropend',
  planos_gratis: 'Gratis: dag- en weekrapporten als PDF.',
  planos_gratis_acabou: 'Gratis: de proefperiode is voorbij.',
  planos_experiencia: 'Gratis proefperiode: alles open tot {0}.', planos_motorista: 'Abonnement Chauffeur',
  planos_autonomo: 'Abonnement Zelfstandige', planos_dupla: 'Abonnement Duo',
  planos_vitalicio: 'Levenslang abonnement', planos_renova: 'wordt verlengd op {0}', planos_acaba: 'loopt af op {0}',
  planos_nota: 'Met een abonnement: rapporten per twee weken en per maand, spreadsheet, overzicht, uitgaven en te ontvangen bedragen.',
  cadeado_titulo: 'Abonnement nodig', cadeado_titulo_sem_conta: 'Maak een account aan',
  cadeado_sem_conta: 'Met een account heb je {0} dagen proefperiode met alles open.',
  cadeado_criar_conta: 'Inloggen of account aanmaken',
  cadeado_experiencia: 'Gratis proefperiode: alles open tot {0}.',
  cadeado_experiencia_acabou: 'De gratis proefperiode is afgelopen op {0}.',
  cadeado_sem_plano: 'Dit onderdeel zit in de betaalde abonnementen.',
  cadeado_preco: 'De prijzen staan op de abonnementenpagina.', cadeado_ver_planos: 'Abonnementen bekijken',
  cadeado_mes: 'Maandrapport', cadeado_quinzena: 'Tweewekelijks rapport', cadeado_excel: 'Spreadsheet (Excel)',
  cadeado_resumo: 'Overzicht', cadeado_conducao_dias: 'Rijdagen', cadeado_conducao: 'Rijden',
  cadeado_despesas: 'Uitgaven', cadeado_a_receber: 'Te ontvangen bedragen',
  cadeado_simulado: 'Met een abonnement bevat dit rapport ook: {0}.', exportar_titulo: 'Exporteren',
  exportar_botao: 'Exporteren', exportar_nota: 'Kies de periode en het formaat.', exportar_qual: 'Periode',
  exportar_nota_gratis: 'Gratis: dag en week als PDF. Twee weken, maand en spreadsheet met een abonnement.',
  exportar_tipo_dia: 'Dag', exportar_tipo_semana: 'Week', exportar_tipo_quinzena: 'Twee weken',
  exportar_tipo_mes: 'Maand', exportar_folha: 'Werkstaat', exportar_hoje: 'Vandaag · {0}',
  exportar_ontem: 'Gisteren · {0}', exportar_esta_semana: 'Deze week · {0}',
  exportar_semana_passada: 'Vorige week · {0}', exportar_estas_semanas: 'Deze twee weken · {0} t/m {1}',
  exportar_atual: 'Huidige · {0}', exportar_anterior: 'Vorige · {0}', exportar_pdf: 'PDF voor de werkgever',
  exportar_pdf_nota: 'Tijden, rusttijden en ritten, klaar om te versturen.', exportar_pdf_pessoal: 'Persoonlijke PDF',
  exportar_pdf_pessoal_nota: 'Voor jezelf: met de notities en wat je uit eigen zak betaalde.',
  exportar_excel: 'Spreadsheet', exportar_excel_nota: 'Om te openen in Excel of LibreOffice.',
  exportar_a_fazer: 'Bestand voorbereiden…', exportar_falhou: 'Het bestand kon niet worden voorbereid.',
  exportar_pronto: 'Klaar: {0}', exportar_partilhar: 'Delen', exportar_guardar: 'Opslaan', exportar_fechar: 'Sluiten',
  relatorio_titulo: 'Rapport van {0}', relatorio_titulo_dia: 'Dagrapport {0}',
  relatorio_titulo_semana: 'Weekrapport {0}', relatorio_titulo_quinzena: 'Tweewekelijks rapport {0}',
  relatorio_duas_semanas: 'Rapport over twee weken {0}', relatorio_folha: 'Werkstaat {0}',
  relatorio_pessoal_titulo: '{0} (persoonlijk)', relatorio_pessoal_ficheiro: 'persoonlijk', relatorio_mes: '{0} {1}',
  relatorio_semana_de: '{0} t/m {1}', relatorio_periodo_quinzena: '{0} t/m {1} {2}',
  relatorio_folha_aberta: '{0} (niet afgesloten)', relatorio_registos: 'Registraties',
  relatorio_tempos: 'Tijden per dag',
  relatorio_tempos_nota: 'Arbeidstijd = rijden + andere werkzaamheden (Richtlijn 2002/15/EG).',
  relatorio_repousos: 'Rusttijden',
  relatorio_repousos_nota: 'Dagelijkse en wekelijkse rusttijden (Verord. (EG) 561/2006, art. 8).',
  relatorio_dias: 'Rijdagen',
  relatorio_dias_nota: 'Dagelijkse rijtijd: 9 h, 10 h maximaal twee keer per week (art. 6, lid 1).',
  relatorio_dias_curto: 'Dagen met werk', relatorio_viagens: 'Ritten', relatorio_gastos: 'Uitgaven',
  relatorio_clientes: 'Te ontvangen', relatorio_clientes_nota: 'Vrachten nog niet betaald.',
  relatorio_folha_curta: 'Werkstaat', relatorio_resumo: 'Overzicht', relatorio_anexos: 'Foto\'s',
  relatorio_ficheiros_fora: 'Andere bestanden',
  relatorio_ficheiros_fora_nota: 'Bijgevoegde bestanden die geen foto zijn: worden apart meegestuurd.',
  relatorio_col_dia: 'Dag', relatorio_col_data: 'Datum', relatorio_col_inicio: 'Begin', relatorio_col_fim: 'Einde',
  relatorio_col_tipo: 'Soort', relatorio_col_duracao: 'Duur', relatorio_col_onde: 'Waar',
  relatorio_col_nota: 'Notitie', relatorio_col_trabalho: 'Arbeidstijd', relatorio_col_limite: 'Limiet',
  relatorio_col_estado: 'Status', relatorio_col_rota: 'Route', relatorio_col_camiao: 'Vrachtwagen',
  relatorio_col_km: 'Km', relatorio_col_o_que: 'Wat', relatorio_col_valor: 'Bedrag',
  relatorio_col_pago: 'Betaald door', relatorio_col_fotos: 'Foto\'s', relatorio_col_cliente: 'Klant',
  relatorio_col_ate: 'Vervalt', relatorio_col_ficheiro: 'Bestand', relatorio_col_de_que: 'Waarvan',
  relatorio_total: 'Totaal', relatorio_total_simulado: 'Verwacht totaal (simulatie)',
  relatorio_total_eur_bolso: 'Uit eigen zak betaald', relatorio_a_decorrer: 'loopt', relatorio_terminada: 'beëindigd',
  relatorio_rep_regular: 'Normaal dagelijks', relatorio_rep_reduzido: 'Verkort dagelijks',
  relatorio_rep_fracionado: 'Gesplitst dagelijks', relatorio_rep_equipa: 'Dagelijks meervoudige bemanning',
  relatorio_rep_semanal: 'Normaal wekelijks', relatorio_rep_semanal_reduzido: 'Verkort wekelijks',
  relatorio_dia_ok: 'binnen de limiet', relatorio_dia_alargado: 'verlengd (nr. {0} van de week)',
  relatorio_dia_acima: 'boven de limiet', relatorio_abastecimento: 'Tankbeurt', relatorio_despesa: 'Uitgave',
  relatorio_viagem: 'Rit', relatorio_frete: 'Vracht', relatorio_compra: 'Boodschappen', relatorio_anexo: 'Bijlage',
  relatorio_conta_km_folha: 'Kilometerteller {0}', relatorio_sem_tempos: 'Geen tijden geregistreerd in deze periode.',
  relatorio_sem_repousos: 'Geen rusttijden in deze periode.', relatorio_sem_dias: 'Niet gereden in deze periode.',
  relatorio_sem_viagens: 'Geen ritten in deze periode.', relatorio_sem_gastos: 'Geen uitgaven in deze periode.',
  relatorio_sem_pessoais: 'Geen persoonlijke uitgaven.', relatorio_sem_a_receber: 'Niets te ontvangen.',
  relatorio_pagina: 'Pagina {0} van {1}', relatorio_rodape: 'Gemaakt met WelvoTo op {0}',
  rodape_local: 'gegevens opgeslagen op deze telefoon', rodape_nuvem: 'gegevens van account {0}',
  rodape_tacografo: 'inclusief registraties van de tachograaf', rota_titulo: 'Route', rota_pedida: 'Berekend: {0}',
  rota_aproximada: 'Afstanden bij benadering, in rechte lijn.',
  rota_por_estrada: 'Afstanden over de weg, vanaf je huidige positie.',
  rota_sem_viagem: 'Geen lopende rit. Maak de rit aan met vertrekpunt, stops en bestemming om de route te zien.',
  rota_sem_conta: 'De route, parkeerplaatsen en wegmeldingen komen uit de cloud: log in om ze te zien.',
  rota_a_procurar: 'Locaties op de kaart zoeken…', rota_a_calcular: 'Route berekenen…',
  rota_a_ler: 'Parkeerplaatsen en wegmeldingen laden…', rota_recalcular: 'Opnieuw berekenen',
  rota_abrir_maps: 'Openen in Maps', rota_erro_sessao: 'De sessie is verlopen: log opnieuw in.',
  rota_erro_sem_rota: 'De route kon niet worden berekend.',
  rota_erro_rede: 'Geen netwerk: de route volgt zodra er verbinding is.',
  rota_erro_sem_destino: 'Geen enkele stop van de rit is op de kaart gevonden: controleer de namen in de rit.',
  rota_erro_sem_partida: 'Vertrekpunt onbekend: zet locatie aan of vul het vertrekpunt van de rit in.',
  rota_erro_nao_encontrado: 'Locatie niet gevonden op de kaart.',
  rota_erro_muitas: 'Te veel verzoeken: probeer het zo opnieuw.',
  rota_erro_pedido: 'De routedienst heeft het verzoek geweigerd.',
  rota_erro_desligada: 'Routeberekening is op dit moment uitgeschakeld.',
  rota_erro_servico: 'De routedienst is mislukt: probeer het later opnieuw.',
  rota_sem_mapa: 'Niet gevonden op de kaart: {0}', rota_destino_mapa: 'Bestemming op de kaart: {0}',
  rota_faltam: 'Nog', rota_faltam_nota: 'tot {0}', rota_paises: 'Landen', rota_medidas: 'Vrachtwagen',
  rota_medidas_adr: 'Route voor gevaarlijke stoffen (ADR)', rota_parar_titulo: 'Waar stoppen',
  rota_parar_pausa: 'Onderbreking van {0}',
  rota_parar_pausa_ja: 'De onderbreking is nu: stop op de volgende parkeerplaats.',
  rota_parar_fim_dia: 'Einde dagelijkse rijtijd', rota_parar_fim_semana: 'Einde wekelijkse rijtijd',
  rota_parar_fim_repouso: 'Dagelijkse rust',
  rota_parar_fim_ja: 'Je mag niet meer rijden: stop op de volgende parkeerplaats.',
  rota_parar_daqui: 'Over {0} rijtijd, op {1}',
  rota_parar_chegas: 'Je bereikt het einde van de route eerder ({0} rijtijd, op {1})',
  rota_parar_sem_areas: 'Geen bekende parkeerplaatsen op de route vóór dit punt.',
  rota_parar_nota: 'Berekend met gemiddeld {0} km/h, zonder stoppen.',
  rota_parar_equipa: 'Meervoudige bemanning: beschikbaarheid naast de bestuurder telt als onderbreking.',
  rota_parar_fora_561: 'Geregelde dienst tot 50 km: geen onderbrekingen of rusttijden van Verordening 561 te plannen.',
  rota_frente_titulo: 'Op de weg voor je', rota_frente_sub: 'Volgende {0} km',
  rota_frente_vazio: 'Niets gemeld verderop op het al geladen deel van de route.',
  rota_credito: 'Weggegevens: © OpenStreetMap-bijdragers', rota_limite_altura: 'Maximale hoogte {0} m: {1}, op {2}',
  rota_limite_peso: 'Maximaal gewicht {0} t: {1}, op {2}', rota_pendente_descida: 'Afdaling van {0} %: {1}, op {2}',
  rota_pendente_subida: 'Helling van {0} %: {1}, op {2}', rota_tipo_servico: 'Verzorgingsplaats',
  rota_tipo_parque: 'Truckparking', rota_tipo_repouso: 'Parkeerplaats', rota_tipo_posto_pesados: 'Truckstation',
  rota_etq_pago: 'betaald', rota_etq_gratis: 'gratis', rota_etq_vigiado: 'bewaakt', rota_etq_lugares: '{0} plaatsen',
  rota_etq_sentido: 'richting {0}', rota_etq_adblue: 'AdBlue', rota_etq_pesados: 'truckdiesel',
  rota_servico_duche: 'douches', rota_servico_restaurante: 'restaurant', rota_servico_wc: 'WC',
  dupla_titulo_janela: 'Bestuurdersduo',
  dupla_como_funciona: 'Twee bestuurders in dezelfde vrachtwagen, elk met een eigen account. Als duo wordt één telefoon de vrachtwagentelefoon: die registreert en toont de tijden van beiden, en de GPS van de andere wordt gepauzeerd.',
  dupla_convidar_titulo: 'Collega uitnodigen',
  dupla_convidar_nota: 'Maak een code aan en geef die aan je collega. De code is 24 uur geldig.',
  dupla_codigo_criado: 'Je code: {0}. Je collega voert deze code in op diens telefoon.',
  dupla_criar_codigo: 'Code aanmaken', dupla_aceitar_titulo: 'Ik heb een code van een collega',
  dupla_codigo: 'Code (8 letters of cijfers)', dupla_ligar_botao: 'Koppelen', dupla_desligar: 'Duo ontkoppelen',
  dupla_ligado_a: 'Duo met {0} sinds {1}.', dupla_ligou: 'Duo gekoppeld met {0}.', dupla_desligou: 'Duo ontkoppeld.',
  dupla_erro_codigo: 'De code heeft 8 letters of cijfers.',
  dupla_erro_codigo_invalido: 'Ongeldige of verlopen code. Vraag je collega om een nieuwe.',
  dupla_erro_codigo_proprio: 'Dit is je eigen code: je collega moet die op diens telefoon invoeren.',
  dupla_erro_ja_em_dupla: 'Een van jullie zit al in een duo. Ontkoppel dat eerst.',
  dupla_precisa_conta: 'Log in om een duo te koppelen (Profiel › Account).',
  dupla_erro_rede: 'Geen internetverbinding. Probeer het opnieuw als je netwerk hebt.',
  dupla_erro_outro: 'Dat lukte niet. Probeer het opnieuw.', dupla_ligar: 'Duo met een collega',
  dupla_ligar_nota: 'Koppel je account aan dat van een collega om de tijden van beiden in dezelfde vrachtwagen te zien.',
  dupla_com: 'Duo met {0}', dupla_contas_desde: 'Duo sinds {0}.', dupla_camiao: 'Vrachtwagentelefoon',
  dupla_camiao_regista: 'Deze telefoon registreert en toont de tijden van beiden.',
  dupla_colega_regista: 'De telefoon van {0} is de vrachtwagentelefoon: de GPS van deze telefoon is gepauzeerd.',
  dupla_camiao_ligar: 'Zet dit aan op een van beide telefoons: die registreert en toont de tijden van beiden.',
  gps_titulo: 'Automatische GPS', gps_canal: 'Automatische GPS', gps_canal_avisos: 'Vragen van de GPS',
  gps_desligar: 'Uitzetten',
  gps_recusado: 'Zonder toestemming voor nauwkeurige locatie werkt de automatische GPS niet. Sta die toe in de Android-instellingen.',
  gps_explicacao: 'Indien aan: registreert rijden als de vrachtwagen rijdt en vraagt bij stilstand wat je doet.',
  gps_explicacao_passageiros: 'Indien aan: registreert rijden als het voertuig rijdt en vraagt bij stilstand wat je doet.',
  gps_ligado_espera: 'Aan: wachten op GPS-signaal…', gps_ligado_sinal: 'Aan: GPS-signaal met ±{0} m',
  gps_ligado_andar: 'Aan: rijdt {0} km/h', gps_ligado_parado: 'Aan: stilstaand sinds {0} ({1})',
  gps_buraco: 'Aan: geen GPS-signaal sinds {0}',
  gps_por_outro: 'Gepauzeerd: de vrachtwagentelefoon registreert ({0}).',
  gps_fora: 'Buiten de vrachtwagen sinds {0}: de GPS registreert niets.',
  gps_fora_pergunta: 'Je bent buiten de vrachtwagen. Meld het hier als je terug bent.',
  gps_voltei: 'Ik ben terug in de vrachtwagen', gps_sair: 'Ik ben uit de vrachtwagen',
  gps_sair_nota: 'Zolang je weg bent, tellen verplaatsingen (te voet, per taxi…) niet als rijden.',
  gps_pergunta_parado: 'Stilstaand sinds {0}: wat doe je? Het antwoord telt vanaf dat tijdstip.',
  gps_estou_a_trabalhar: 'Ik ben aan het werk', gps_ok: 'Ik rijd verder',
  gps_quem_conduz: 'De vrachtwagen rijdt: wie zit aan het stuur?', gps_vou_volante: 'Ik zit aan het stuur',
  gps_vou_lado: 'Ik zit ernaast', gps_passar_volante: 'Stuur overgedragen',
  gps_repouso_a_andar: 'Je bent in rust en het voertuig rijdt. Ben jij aan het rijden?',
  gps_estou_a_conduzir: 'Ik rijd', gps_nao_conduzo: 'Ik rijd niet (veerboot, trein…)',
  gps_pausa_interrompida: 'De onderbreking is na {0} onderbroken: alleen onderbrekingen van minstens 15 min tellen.',
  gps_lugar: 'Stilstaand sinds {0} ({1}). Als dit je rust is, registreer die vanaf dat tijdstip.',
  gps_lugar_em: 'Stilstaand in {0} sinds {1} ({2}). Als dit je rust is, registreer die vanaf dat tijdstip.',
  gps_mudar_repouso: 'Wijzigen in rust',
  km_proibido_561: 'Verord. (EG) 561/2006, art. 10, lid 1: verboden als het de verkeersveiligheid in gevaar brengt',
  km_proibido_de: 'Fahrpersonalgesetz, § 3, en Verord. (EG) 561/2006, art. 10'
};
TEXTOS.pl = {
  _dur: '{0} h {1}', _data: '{0}.{1}.{2}', _data_curta: '{0}.{1}', _dia_hora: '{0}, {1}', _amanha: 'jutro',
  _ontem: 'wczoraj', _dias_semana: 'niedz.|pon.|wt.|śr.|czw.|pt.|sob.', _decimal: ',', _milhar: ' ',
  agora_titulo: 'Teraz', agora_marcar: 'Zaznacz czynność', agora_sem_registo: 'Brak zaznaczonej czynności',
  agora_desde: 'od {0} · {1}', agora_de: '{0} z {1}', agora_corrigir: 'Popraw godzinę rozpoczęcia',
  botao_conducao: 'Jazda', botao_outro_trabalho: 'Inna praca', botao_disponibilidade: 'Dyspozycyjność',
  botao_pausa: 'Przerwa', botao_repouso: 'Odpoczynek', tipo_conducao: 'Jazda', tipo_outro_trabalho: 'Inna praca',
  tipo_disponibilidade: 'Dyspozycyjność', tipo_pausa: 'Przerwa', tipo_repouso: 'Odpoczynek',
  legenda_conducao: 'Jazda', legenda_outro_trabalho: 'Inna praca', legenda_disponibilidade: 'Dyspozycyjność',
  legenda_pausa: 'Przerwa', legenda_repouso: 'Odpoczynek', legenda_descanso: 'Brak wpisu (odpoczynek)',
  anel_seguida: 'Jazda od ostatniej przerwy', anel_pausa: 'Przerwa', anel_repouso: 'Odpoczynek',
  corrigir_titulo: 'Popraw godzinę rozpoczęcia',
  corrigir_texto: '{0} liczona od {1}. Podaj dokładną godzinę rozpoczęcia.',
  corrigir_erro: 'Wybierz godzinę między {0} a {1}.', editar_erro_futuro: 'Godzina nie może być w przyszłości.',
  janela_guardar: 'Zapisz', janela_cancelar: 'Anuluj', aviso_marcado: 'Zaznaczono: {0}, o {1}',
  aviso_retomado: 'Wznowiono: {0}, od {1}', aviso_desfazer: 'Cofnij', dupla_titulo: 'Jazda w załodze',
  dupla_nota: 'Dwóch kierowców w pojeździe: dzienny okres odpoczynku 9 h w ciągu 30 h, a dyspozycyjność obok kierującego liczy się jako przerwa.',
  dupla_eu: 'Ja', dupla_o_colega: 'Kolega', dupla_ao_volante: 'za kierownicą', dupla_ao_lado: 'obok',
  dupla_conduz_a_seguir: 'prowadzi następny', dupla_pode_conduzir: 'może prowadzić',
  dupla_seguida: 'Jazda bez przerwy', dupla_conduzido_hoje: 'Jazda dzisiaj', dupla_zero_pausa: 'musi zrobić przerwę',
  dupla_zero_dia: 'brak dziennego czasu jazdy', dupla_zero_semana: 'brak tygodniowego czasu jazdy',
  dupla_passa_colega: 'Przekaż kierownicę koledze', dupla_passo_eu: 'Teraz ja prowadzę',
  dupla_camiao_nota: 'Czasy obu członków załogi tej ciężarówki, liczone jak dla załogi wieloosobowej.',
  dupla_jornada_inicio: 'Dzień pracy od {0}', dupla_jornada_fim: 'Odpoczynek rozpocząć do {0}',
  servico_titulo: 'Trwający przewóz', servico_passageiros_regular: 'Przewóz regularny',
  servico_passageiros_ocasional: 'Przewóz okazjonalny', osm_credito: '© współtwórcy OpenStreetMap',
  heroi_vazio: 'Brak wpisów', heroi_vazio_detalhe: 'Zaznacz bieżącą czynność, aby zacząć liczyć czasy.',
  heroi_livre: 'Możesz jechać', heroi_livre_por_pausa: 'Możesz jechać do przerwy',
  heroi_livre_por_dia: 'Możesz jechać do końca dnia', heroi_livre_por_semana: 'Możesz jechać do limitu tygodniowego',
  heroi_zero: 'Nie możesz jechać', heroi_zero_por_pausa: 'Najpierw zrób przerwę',
  heroi_zero_por_dia: 'Osiągnięto dzienny limit jazdy', heroi_zero_por_semana: 'Osiągnięto tygodniowy limit jazdy',
  heroi_as: 'do {0}', heroi_falta: 'koniec: {0}', heroi_pausa: 'Przerwa: pozostało',
  heroi_pausa_feita: 'Przerwa odbyta: możesz jechać', heroi_repouso_diario: 'Odpoczynek dzienny: pozostało',
  heroi_repouso_reduzido: 'Skrócony odpoczynek: pozostało',
  heroi_repouso_fracionado: '2. część odpoczynku: pozostało', heroi_repouso_equipa: 'Odpoczynek w załodze: pozostało',
  heroi_repouso_semanal: 'Odpoczynek tygodniowy: pozostało', heroi_repouso_feito: 'Odpoczynek odbyty',
  heroi_repouso_reduzido_tipo: 'Liczy się jako skrócony odpoczynek: nie osiągnięto 11 h w ciągu 24 h.',
  heroi_semanal_regular: 'Regularny tygodniowy (45 h): {0}',
  heroi_semanal_reduzido: 'Skrócony tygodniowy (24 h): {0}',
  heroi_semanal_apos_12dias: 'Po 12 dniach: 45 h + 24 h bez przerwy', heroi_daqui_pausa: 'za {0}',
  heroi_daqui_fim_dia: 'za {0}', heroi_daqui_fim_semana: 'za {0}', heroi_daqui_rd_regular: 'za {0}',
  heroi_daqui_rd_reduzido: 'za {0}', heroi_daqui_rd_fracionado: 'za {0}', heroi_daqui_rd_equipa: 'za {0}',
  heroi_daqui_rs: 'za {0}', heroi_daqui_compensacao: 'za {0}', heroi_atraso_pausa: 'opóźnienie {0}',
  heroi_atraso_fim_dia: 'przekroczono {0} temu', heroi_atraso_fim_semana: 'przekroczono {0} temu',
  heroi_atraso_rd_regular: 'odpoczynek opóźniony o {0}', heroi_atraso_rd_reduzido: 'odpoczynek opóźniony o {0}',
  heroi_atraso_rd_fracionado: 'odpoczynek opóźniony o {0}', heroi_atraso_rd_equipa: 'odpoczynek opóźniony o {0}',
  heroi_atraso_rs: 'odpoczynek tygodniowy opóźniony o {0}', heroi_atraso_compensacao: 'opóźnienie {0}',
  seguir_titulo: 'Dalej', seguir_nota: 'Przewidywane godziny, jeśli będziesz jechać bez zatrzymania.',
  seguir_vazio: 'Na razie nic do odbycia.', seguir_pausa: 'Przerwa 45 min (lub 15 + 30)',
  seguir_pausa_parte2: 'Przerwa 30 min (2. część)', seguir_pausa_completa: 'Przerwa odbyta',
  seguir_repouso_completo: 'Odpoczynek {0} odbyty', seguir_fim_dia: 'Koniec dziennego czasu jazdy ({0})',
  seguir_fim_semana: 'Koniec tygodniowego czasu jazdy ({0})', seguir_rd_regular: 'Rozpocznij dzienny odpoczynek 11 h',
  seguir_rd_reduzido: 'Najpóźniejszy początek skróconego odpoczynku 9 h (pozostało: {0})',
  seguir_rd_fracionado: 'Rozpocznij 2. część odpoczynku (9 h)',
  seguir_rd_equipa: 'Rozpocznij dzienny odpoczynek 9 h (załoga)', seguir_rs: 'Rozpocznij odpoczynek tygodniowy ({0})',
  seguir_compensacao: 'Zrekompensuj {0} skróconego odpoczynku tygodniowego', seguir_atrasado: 'Opóźnione',
  instr_de: 'z {0}', instr_as: 'o {0}', instr_dia: 'Jazda dzisiaj', instr_semana: 'Jazda w tygodniu',
  instr_duas_semanas: 'Jazda w dwóch tygodniach', instr_em_fim_dia: 'koniec, jeśli jedziesz dalej: {0}',
  instr_parte2: 'Masz już 15 min: zostało 30 min przerwy', instr_pausa_completa: 'pełna: {0}',
  instr_pausa_feita: 'przerwa odbyta', instr_pausa_noite: 'Między 22:00 a 06:00: 3 h jazdy bez przerwy',
  instr_em_repouso: 'Odpoczynek', instr_em_rd: 'Początek dziennego odpoczynku do',
  instr_em_rs: 'Początek tygodniowego odpoczynku do', instr_repouso_completo: 'pełny: {0}',
  instr_repouso_feito: 'dzienny odpoczynek odbyty', instr_repouso_semanal_completo: 'pełny: {0}',
  instr_repouso_semanal_feito: 'tygodniowy odpoczynek odbyty', instr_semanal_regular: 'musi być regularny (45 h)',
  nivel_aviso: 'Uwaga', nivel_forte: 'Blisko limitu', nivel_excedido: 'Limit przekroczony',
  medidor_faltam: 'zostało {0}', medidor_passou: 'przekroczono o {0}',
  alerta_seguida: 'Do {1} jazdy bez przerwy zostało {0}: zrób przerwę 45 min.',
  alerta_seguida_excedido: 'Przekroczono o {0} limit {1} jazdy bez przerwy 45 min.',
  alerta_seguida_parte: 'Masz już 15 min przerwy: do {1} zostało {0}; 2. część musi trwać 30 min.',
  alerta_seguida_parte_excedido: 'Przekroczono o {0} limit {1} bez 2. części przerwy (30 min).',
  alerta_seguida_noturna: 'Między 22:00 a 06:00, przy odstępstwie 12 dni, możesz jechać bez przerwy tylko {1}: zostało {0}.',
  alerta_seguida_noturna_excedido: 'Przekroczono o {0} limit {1} nocnej jazdy bez przerwy dozwolony przy odstępstwie 12 dni.',
  alerta_dia: 'Zostało {0} dziennego czasu jazdy. Dni wydłużone do 10 h jeszcze dostępne w tym tygodniu: {1}.',
  alerta_dia_excedido: 'Przekroczono dzienny limit jazdy o {0}.', alerta_semana: 'Do limitu {1} jazdy zostało {0}.',
  alerta_semana_excedido: 'Przekroczono limit {1} jazdy o {0}.',
  alerta_repouso_diario: 'Dzienny okres odpoczynku musi się zacząć do {0}.',
  alerta_repouso_diario_excedido: 'Dzienny okres odpoczynku jest opóźniony o {0}.',
  alerta_repouso_diario_25h: '11 h nie zmieści się już w 24 h: odpoczynek liczy się jako skrócony (9 h) i musi się zacząć do {0}.',
  alerta_repouso_diario_25h_excedido: 'Od ostatniego tygodniowego odpoczynku było już {0} skróconych odpoczynków: maksimum to 3.',
  alerta_repouso_semanal: 'Tygodniowy okres odpoczynku ({1}) musi się zacząć do {0}.',
  alerta_repouso_semanal_excedido: 'Tygodniowy okres odpoczynku jest opóźniony o {0}.',
  alerta_repouso_semanal_12dias: 'Przy odstępstwie 12 dni tygodniowy okres odpoczynku ({1}) musi się zacząć do {0}.',
  alerta_repouso_semanal_12dias_excedido: 'Minęło 12 dni: tygodniowy okres odpoczynku jest opóźniony o {0}.',
  alerta_compensacao: 'Masz {0} skróconego odpoczynku tygodniowego do zrekompensowania, w jednym bloku, do {1}.',
  alerta_compensacao_excedido: 'Minął termin ({1}) na rekompensatę {0} skróconego odpoczynku tygodniowego.',
  alerta_trabalho_seguido: 'Do 6 h pracy bez przerwy zostało {0}: zrób przerwę.',
  alerta_trabalho_seguido_excedido: 'Przekroczono o {0} limit 6 h pracy bez przerwy.',
  alerta_trabalho_diario: 'Przerwy w tym dniu pracy: {0}. Przy tym czasie pracy wymagane jest {1}.',
  alerta_trabalho_diario_excedido: 'Przerwy w tym dniu pracy: {0}, poniżej wymaganych {1}.',
  alerta_trabalho_semana: 'Do 60 h pracy w tygodniu zostało {0}.',
  alerta_trabalho_semana_excedido: 'Przekroczono o {0} limit 60 h pracy w tygodniu.',
  alerta_trabalho_media: 'Średni tygodniowy czas pracy wynosi {0}, powyżej 48 h.',
  alerta_trabalho_media_excedido: 'Średni czas pracy z ostatnich 17 tygodni wynosi {0}, powyżej 48 h.',
  alerta_trabalho_noturno_ja: 'W tym dniu pracy była praca w nocy: limit to 10 h; zostało {0}.',
  alerta_trabalho_noturno_excedido: 'Przy pracy w nocy przekroczono o {0} limit 10 h pracy.',
  alerta_trabalho_noturno_antes: 'Pracujesz już {0}: jeśli będziesz pracować po północy, dzień pracy będzie ograniczony do 10 h.',
  alerta_fora_561_titulo: 'Poza rozporządzeniem 561',
  alerta_fora_561: 'Regularny przewóz osób na trasie do 50 km: europejskie limity jazdy i odpoczynku nie mają zastosowania.',
  alerta_fora_561_nota: 'Obowiązują rozkład służby i przepisy krajowe.', fonte_r561: 'Rozp. (WE) 561/2006',
  fonte_art3_a: 'Rozp. (WE) 561/2006, art. 3 lit. a)', fonte_art6_1: 'Rozp. (WE) 561/2006, art. 6 ust. 1',
  fonte_art6_2: 'Rozp. (WE) 561/2006, art. 6 ust. 2', fonte_art6_3: 'Rozp. (WE) 561/2006, art. 6 ust. 3',
  fonte_art6_5: 'Rozp. (WE) 561/2006, art. 6 ust. 5', fonte_art7: 'Rozp. (WE) 561/2006, art. 7',
  fonte_art7_3: 'Rozp. (WE) 561/2006, art. 7 akapit trzeci', fonte_art8_2: 'Rozp. (WE) 561/2006, art. 8 ust. 2',
  fonte_art8_2a: 'Rozp. (WE) 561/2006, art. 8 ust. 2 akapit drugi',
  fonte_art8_4: 'Rozp. (WE) 561/2006, art. 8 ust. 4', fonte_art8_5: 'Rozp. (WE) 561/2006, art. 8 ust. 5',
  fonte_art8_6: 'Rozp. (WE) 561/2006, art. 8 ust. 6', fonte_art8_6a: 'Rozp. (WE) 561/2006, art. 8 ust. 6a',
  fonte_art16_4: 'Rozp. (WE) 561/2006, art. 16 ust. 4', fonte_d15_art4: 'Dyrektywa 2002/15/WE, art. 4',
  fonte_d15_art5: 'Dyrektywa 2002/15/WE, art. 5', fonte_d15_art7: 'Dyrektywa 2002/15/WE, art. 7',
  avisos_ligar: 'Powiadomienia o czasach',
  avisos_corpo: 'Ostrzega przed przerwą, końcem dziennego czasu jazdy oraz odpoczynkiem dziennym i tygodniowym.',
  avisos_bloqueado: 'Powiadomienia są zablokowane: zezwól na nie w ustawieniach Androida.',
  avisos_exatos: 'Aby powiadomienia przychodziły punktualnie, zezwól na dokładne alarmy.', avisos_autorizar: 'Zezwól',
  avisos_canal: 'Powiadomienia o czasach', avisos_em: 'Za {0} ({1}).', avisos_agora: 'Teraz, o {0}.',
  avisos_titulo_hoje: 'Dokument traci ważność dzisiaj', avisos_titulo_dias: 'Dokument traci ważność za {0}',
  un_dia: '{0} dzień', un_dias: '{0} dni', validades_titulo: 'Ważność dokumentów',
  validades_faltam: '{0}: ważny do {1}.', validades_toca: '{0}: ważność kończy się dzisiaj.',
  _dias_longos: 'niedziela|poniedziałek|wtorek|środa|czwartek|piątek|sobota', _escolhe: '—', dia_titulo: '{0}',
  dia_titulo_hoje: 'Dzisiaj', dia_titulo_ontem: 'Wczoraj', dia_data: '{0}, {1}', dia_hoje: 'Wróć do dzisiaj',
  dia_anterior: 'Poprzedni dzień', dia_seguinte: 'Następny dzień',
  hoje_resumo: 'Jazda {0} · inna praca {1} · dyspozycyjność {2} · przerwy i odpoczynek {3}',
  hoje_vazio: 'Brak wpisów w tym dniu.', hoje_segmento: '{0} · {1} · {2}', registo_vazio: 'Brak wpisu',
  registo_preencher: 'Dotknij, aby uzupełnić', registo_agora: 'teraz', registo_sem_registo: 'Brak wpisów w tym dniu.',
  registo_adicionar: 'Dodaj wpis', folha_tirar_relatorio: 'Pobierz raport', limites_titulo: 'Limity',
  medidor_dia: 'Jazda w dniu pracy', medidor_dia_10h: 'możesz jechać do 10 h (wolne dni 10 h w tym tygodniu: {0})',
  medidor_dia_9h: 'oba dni 10 h w tym tygodniu zostały już wykorzystane',
  medidor_diario_nota: 'dzień wydłużony do 10 h ({0}. w tygodniu)', medidor_semana: 'Jazda w tygodniu',
  medidor_semana_90: 'Jazda w tygodniu (limit 90 h)', medidor_semana_nota: '{0}–{1}',
  medidor_duas_semanas: 'Jazda w dwóch tygodniach', medidor_duas_nota: 'poprzedni tydzień: {0}',
  medidor_trabalho_nota: 'przerwy: {0} (wymagane {1})',
  medidor_trabalho_noturno: 'Praca w dniu pracy (z pracą w nocy)', medidor_noturno_nota: 'z pracą w nocy: do 10 h',
  medidor_trabalho_seguido: 'Praca bez przerwy', medidor_trabalho_semana: 'Praca w tygodniu',
  medidor_trabalho_semana_nota: 'maksymalnie 60 h w tygodniu',
  medidor_trabalho_semana_media: 'Średni tygodniowy czas pracy',
  medidor_trabalho_semana_baixa_semanas: 'średnia obejmuje 17 tygodni: na razie {0}',
  medidor_trabalho_semana_baixa: 'średnio: {0} na tydzień (policzone tygodnie: {1}; do 48 h)',
  repousos_titulo: 'Odpoczynki', repousos_em_curso: 'Trwa odpoczynek', repousos_diario: 'Dzienny okres odpoczynku',
  repousos_comecar_ate: 'Rozpocznij do {0}', repousos_para_11: '11 h bez przerwy (lub 3 h + 9 h)',
  repousos_pode_reduzir: 'lub 9 h (skrócony) z początkiem do {0}: pozostało skróconych: {1}',
  repousos_fracionado: 'dzielony: 2. część musi trwać 9 h', repousos_equipa: 'w załodze: 9 h w ciągu 30 h',
  repousos_reduzidos: 'Skrócone dzienne okresy odpoczynku od ostatniego tygodniowego',
  repousos_semanal: 'Tygodniowy okres odpoczynku', repousos_semanal_ate: 'Rozpocznij do {0}',
  repousos_sem_semanal: 'Nie wiadomo jeszcze, kiedy był ostatni', repousos_tem_regular: 'musi być regularny (45 h)',
  repousos_compensar: 'Zrekompensuj {0} skróconego tygodniowego',
  repousos_pergunta: 'Czy przed pierwszym wpisem ({0}) był tygodniowy okres odpoczynku?', repousos_sim: 'Tak',
  repousos_nao: 'Nie', repouso_tipo_diario_regular: 'Regularny dzienny okres odpoczynku',
  repouso_tipo_diario_reduzido: 'Skrócony dzienny okres odpoczynku',
  repouso_tipo_diario_equipa: 'Dzienny okres odpoczynku w załodze',
  repouso_tipo_semanal_regular: 'Regularny tygodniowy okres odpoczynku',
  repouso_tipo_semanal_reduzido: 'Skrócony tygodniowy okres odpoczynku', dupla_tempos_de: 'Czasy:',
  dupla_so_ver: 'Tylko podgląd: wpisy kolegi zmienia się na jego telefonie.', inserir_titulo: 'Nowy wpis',
  inserir_nota: 'Zapisz czynność, której nie zaznaczono.', inserir_botao: 'Dodaj', editar_titulo: 'Edytuj wpis',
  editar_atividade: 'Czynność', editar_inicio: 'Początek', editar_fim: 'Koniec',
  editar_a_decorrer: 'W toku: koniec wyznacza następna czynność.', editar_local: 'Miejsce',
  editar_local_dica: 'Miasto, firma, MOP…', editar_usar_posicao: 'Użyj bieżącej pozycji',
  editar_a_localizar: 'Ustalanie pozycji…', editar_sem_posicao: 'Nie udało się ustalić pozycji.', editar_pais: 'Kraj',
  editar_pais_nota: 'Kraj, w którym zaczęła się czynność (tachograf też o to pyta).', editar_nota: 'Notatka',
  editar_apagar: 'Usuń wpis', editar_apagar_confirmar: 'Dotknij ponownie, aby usunąć',
  editar_erro_ordem: 'Koniec musi być po początku.',
  editar_erro_antes: 'Początek nachodzi na poprzedni wpis ({0}, do {1}).',
  editar_erro_depois: 'Koniec nachodzi na następny wpis ({0}, od {1}).', aviso_apagado: 'Usunięto: {0}',
  dia_tipo_titulo: 'Rodzaj dnia',
  dia_tipo_nota_janela: 'Zaznacz urlop, dni wolne, święta, zwolnienie lekarskie, nieobecności lub szkolenie, na jeden dzień lub kilka z rzędu.',
  dia_tipo_tipo: 'Rodzaj', dia_tipo_de: 'Od', dia_tipo_ate: 'Do',
  dia_tipo_ate_nota: 'Dla jednego dnia zostaw tak samo jak początek.', dia_tipo_nota: 'Notatka (opcjonalnie)',
  dia_tipo_preencher: 'Wypełnij puste miejsca odpoczynkiem',
  dia_tipo_preencher_nota: 'W tych dniach jest {0} bez wpisów: zostaną zapisane jako odpoczynek.',
  dia_tipo_trabalho: 'Dzień pracy (bez oznaczenia)', dia_tipo_botao: 'Oznacz rodzaj dnia',
  dia_tipo_mudar: 'Zmień rodzaj dnia',
  dia_tipo_erro_ordem: 'Ostatni dzień musi być taki sam jak pierwszy lub późniejszy (maksymalnie rok).',
  dia_tipo_feito_1: '{0}: {1}', dia_tipo_feito_n: '{0}: {1} dni', dia_tipo_tirado: 'Usunięto oznaczenie dnia.',
  dia_tipo_preenchido: 'Puste miejsca oznaczono jako odpoczynek.', tipo_dia_ferias: 'Urlop',
  tipo_dia_folga: 'Dzień wolny', tipo_dia_feriado: 'Święto', tipo_dia_baixa: 'Zwolnienie lekarskie',
  tipo_dia_falta: 'Nieobecność', tipo_dia_formacao: 'Szkolenie', semana_jornadas: 'Dni pracy',
  semana_jornada: 'Dzień pracy {0}', semana_conducao: 'Jazda', semana_repouso: 'Odpoczynek',
  semana_vazio: 'Brak wpisów.', semana_desde: 'Od ostatniego tygodniowego okresu odpoczynku ({0}).',
  semana_sem_semanal: 'Tygodniowy okres odpoczynku: jeszcze żaden nie został zapisany',
  semana_jornadas_ultimas: 'Ostatnie dni pracy: {0}.', semana_a_decorrer: 'w toku',
  semana_dia_10h: 'dzień wydłużony do 10 h ({0}. w tygodniu)', semana_repouso_reduzido: '{0}. skrócony odpoczynek',
  semana_devia: 'odpoczynek powinien był się zacząć do {0}', semana_alargadas: 'Dni 10 h',
  semana_alargadas_livres: 'Jeszcze wolne w tym tygodniu (do niedzieli).',
  semana_reduzidos: 'Skrócone dzienne okresy odpoczynku',
  semana_reduzidos_livres: 'Jeszcze wolne do następnego tygodniowego odpoczynku.',
  semana_falta_titulo: 'Możesz jeszcze jechać', semana_falta_seguida: 'Do przerwy',
  semana_falta_dia: 'W tym dniu pracy', semana_falta_semana: 'W tym tygodniu',
  semana_falta_duas_semanas: 'W tym i poprzednim tygodniu',
  semana_fora_561: 'Przewóz regularny do 50 km: poza limitami rozporządzenia 561.',
  semana_seguida_noturna: 'w nocy, przy odstępstwie 12 dni: 3 h', semana_repousos_titulo: 'Odpoczynki do odbycia',
  semana_rd_em: 'Odpoczynek od {0}', semana_rd_regular: 'Dzienny odpoczynek ({0}): rozpocznij do',
  semana_rd_25h: 'Skrócony odpoczynek (9 h): rozpocznij do',
  semana_rd_25h_uso: 'zużywa jeden ze skróconych (pozostało: {0})',
  semana_rs_em: 'Tygodniowy odpoczynek: rozpocznij do',
  semana_rs_12dias: 'Tygodniowy odpoczynek (12 dni): rozpocznij do', semana_rs_minimo: 'co najmniej {0}',
  semana_rs_apos_12dias: 'po 12 dniach: 45 h + 24 h bez przerwy',
  semana_rs_dois_reduzidos: 'ostatni był skrócony: ten musi być regularny (45 h)', semana_ate: 'do {0}',
  semana_comp_titulo: 'Rekompensaty',
  semana_comp_nota: 'Brak skróconych odpoczynków tygodniowych do zrekompensowania.',
  semana_comp_tres: 'Każde skrócenie rekompensuje się w jednym bloku, łącznie z odpoczynkiem trwającym co najmniej 9 h, do końca 3. tygodnia następującego po danym tygodniu.',
  semana_comp_nota_par: 'w jednym bloku, łącznie z odpoczynkiem co najmniej 9 h',
  semana_comp_devia: 'Skrócony tygodniowy z {0}', semana_comp_esta: 'zrekompensowano: {0}',
  semana_comp_proxima: 'zrekompensuj do {0}', semana_comp_atraso: 'minął termin ({0})', semanas_titulo: 'Tygodnie',
  semanas_fonte: 'Rozp. (WE) 561/2006, art. 6 ust. 2 i 3', semanas_vazio: 'Brak zapisanej jazdy.',
  semanas_esta: 'Ten tydzień', semanas_duas: 'Ten i poprzedni', semanas_semana_de: 'Tydzień od {0}',
  taco_titulo: 'Karta kierowcy', taco_vazio: 'Nie zaimportowano jeszcze żadnego pliku karty (.ddd).',
  taco_importar: 'Importuj plik .ddd', taco_como_tirar: 'Jak pobrać plik?',
  taco_ajuda_titulo: 'Pobieranie pliku z karty',
  taco_ajuda_leitor: 'Za pomocą czytnika kart podłączonego do telefonu lub komputera pobierz dane z karty kierowcy: plik ma rozszerzenie .ddd.',
  taco_ajuda_empresa: 'Możesz też poprosić firmę o plik z ostatniego pobrania danych z Twojej karty.',
  taco_ajuda_depois: 'Następnie wybierz plik: dni z karty pojawią się obok wpisów z aplikacji, do porównania.',
  taco_titular: 'Posiadacz', taco_numero: 'Numer karty', taco_validade: 'Ważna do',
  taco_validade_guardada: 'Ważność karty ({0}) zapisana w dokumentach.',
  taco_descarga: 'Ostatnie pobranie danych z karty',
  taco_descarga_nota: 'Dane z karty trzeba pobierać co najmniej co 28 dni.',
  taco_descarga_ate: 'Następne pobranie do {0} (zostało {1}).',
  taco_descarga_hoje: 'Dane z karty trzeba pobrać dzisiaj.',
  taco_descarga_passou: 'Minęło 28 dni: pobranie danych z karty jest opóźnione o {0}.', taco_dados: 'Dni z karty',
  taco_de_a: '{0}–{1}', taco_dias_1: '{0} dzień', taco_dias_n: '{0} dni',
  taco_antigo: 'stare dane: zaimportuj świeże pobranie',
  taco_erro_formato: 'Ten plik nie jest pobraniem danych z karty kierowcy (.ddd).',
  taco_erro_camiao: 'Ten plik to dane z tachografu pojazdu, a nie z karty kierowcy.',
  taco_erro_sem_dias: 'Plik karty nie zawiera dni z czynnościami.',
  taco_erro_ficheiro: 'Nie udało się odczytać wybranego pliku.', taco_outro_titulo: 'Karta innego kierowcy',
  taco_outro_texto: 'Ta karta należy do: {0} (nr {1}), a nie do kierowcy z profilu. Mimo to zaimportować dni?',
  taco_importar_mesmo: 'Importuj mimo to', taco_importar_outro: 'Zaimportowano {0} z karty: {1}.',
  taco_importado: 'Zaimportowano {0} z karty.',
  taco_nada_novo: 'Nic nowego: wszystkie dni z tego pliku zostały już zaimportowane.', taco_fita_app: 'Aplikacja',
  taco_fita_cartao: 'Karta', taco_col_cartao: 'Karta', taco_col_app: 'Aplikacja',
  taco_pausa_repouso: 'Przerwa i odpoczynek', taco_sem_cartao: 'Brak karty w tachografie: {0}',
  taco_nada_marcado: 'Karta nie ma zapisanych czynności w tym dniu.',
  taco_app_vazia: 'Aplikacja nie ma wpisów w tym dniu: możesz użyć danych z karty.',
  taco_nao_batem_1: 'Jedna różnica między kartą a aplikacją',
  taco_nao_batem_n: 'Różnice między kartą a aplikacją: {0}', taco_diferenca: 'Karta: {0} · Aplikacja: {1}',
  taco_diferenca_nada: 'brak wpisu', taco_e_mais: 'i jeszcze {0}', taco_batem: 'Karta i aplikacja są zgodne',
  taco_usar: 'Użyj dnia z karty',
  taco_nota_dia: 'Porównano od {0} do {1}, co do minuty; różnice 1 min się nie liczą.',
  taco_usar_titulo: 'Użyć dnia z karty?',
  taco_usar_texto: 'Wpisy aplikacji z tego dnia zostaną zastąpione wpisami z karty w godzinach, które obejmuje karta. Możesz to potem cofnąć.',
  taco_usar_botao: 'Użyj karty', taco_usado: 'Dzień {0}: wpisy zastąpione danymi z karty.',
  gasto_titulo_folha: 'Wydatki w tym rozliczeniu', gasto_titulo_viagem: 'Wydatki w podróży', gasto_periodo: '{0}–{1}',
  gasto_vazio: 'Brak wydatków w tym okresie.', gasto_abastecimento: 'Tankowanie', gasto_despesa: 'Wydatek',
  gasto_refeicao: 'Posiłek', gasto_novo_abastecimento: 'Nowe tankowanie', gasto_nova_despesa: 'Nowy wydatek',
  gasto_nova_refeicao: 'Nowy posiłek', gasto_gasoleo: 'Olej napędowy', gasto_adblue: 'AdBlue (litry)',
  gasto_adblue_n: '{0} L AdBlue', gasto_n_1: '1 wydatek', gasto_n: 'Wydatki: {0}',
  gasto_a_receber: 'Do zwrotu przez firmę', gasto_a_receber_nota: 'Zapłacone z własnej kieszeni: firma zwraca.',
  gasto_empresa_pagou: 'Zapłacone przez firmę', gasto_pessoais: 'Prywatne',
  gasto_pessoais_nota: 'Twoje wydatki, których nikt nie zwraca.', gasto_total_pago: 'Razem zapłacono',
  gasto_do_bolso: 'z własnej kieszeni', gasto_da_empresa: 'przez firmę', gasto_pessoal: 'prywatny',
  gasto_pago_eu: 'Ja (firma zwraca)', gasto_pago_empresa: 'Firma (karta lub konto)',
  gasto_pago_pessoal: 'Ja (wydatek prywatny)', gasto_talao: 'Paragon', gasto_recibo: 'Rachunek lub faktura',
  gasto_categoria: 'Kategoria', gasto_restaurante: 'Restauracja', gasto_restaurante_dica: 'Nazwa restauracji',
  gasto_restaurante_nota: 'Trafia na listę restauracji, z parkingiem i oceną.', gasto_data: 'Data i godzina',
  gasto_litros_a: 'Olej napędowy (litry)', gasto_litros_b: 'Olej do agregatu chłodniczego (litry)',
  gasto_litros_b_nota: 'Zbiornik agregatu chłodniczego, jeśli tankowany osobno.', gasto_km: 'Stan licznika (km)',
  gasto_valor: 'Zapłacona kwota', gasto_moeda: 'Waluta', gasto_pago_com: 'Kto zapłacił',
  gasto_pago_com_nota: 'Liczy się do tego, co firma jest Ci winna.', gasto_descricao: 'Opis',
  gasto_descricao_dica: 'Np. opłata za autostradę A2', gasto_onde: 'Gdzie',
  gasto_onde_dica: 'Miejscowość lub miejsce', gasto_posto: 'Stacja', gasto_posto_dica: 'Stacja paliw',
  gasto_escolhe: 'Wybierz…', gasto_da_viagem: 'Wydatek tej podróży ({0})', gasto_apagar: 'Usuń',
  gasto_apagar_confirmar: 'Dotknij ponownie, aby usunąć', gasto_erro_valor: 'Podaj zapłaconą kwotę.',
  gasto_erro_litros: 'Podaj liczbę zatankowanych litrów.', gasto_erro_categoria: 'Wybierz kategorię.',
  gasto_erro_km_numero: 'Kilometry muszą być liczbą całkowitą.',
  gasto_erro_km: 'Kilometry ({0}) nie mogą być mniejsze niż przy wcześniejszym tankowaniu ({1} km, {2}).',
  gasto_erro_km_depois: 'Kilometry ({0}) nie mogą być większe niż przy późniejszym tankowaniu ({1} km, {2}).',
  gasto_erro_sumiu: 'Ten wydatek już nie istnieje.', categoria_alimentacao: 'Jedzenie',
  categoria_portagem: 'Opłata drogowa', categoria_estacionamento: 'Parking', categoria_duche: 'Prysznic',
  categoria_lavagem: 'Mycie', categoria_reparacao: 'Naprawa', categoria_alojamento: 'Nocleg',
  categoria_multa: 'Mandat', categoria_adiantamento: 'Zaliczka', categoria_outro: 'Inne',
  restaurantes_titulo: 'Restauracje', restaurantes_recentes: 'najnowsze najpierw',
  restaurantes_por_distancia: 'najbliższe najpierw', restaurantes_perto: 'W pobliżu',
  restaurantes_por_data: 'Według daty', restaurantes_a: '{0} stąd',
  restaurantes_vazio: 'Brak restauracji. Zapisz posiłek lub dodaj restaurację.',
  restaurantes_registar: 'Zapisz posiłek', restaurantes_juntar: 'Dodaj restaurację',
  restaurantes_sem_posicao: 'Brak pozycji: włącz lokalizację.', restaurantes_refeicoes_1: '1 posiłek',
  restaurantes_refeicoes_n: 'Posiłki: {0}', restaurantes_sem_refeicoes: 'Brak zapisanych posiłków',
  restaurantes_ultima: 'ostatni: {0}', restaurantes_pagaste: 'zapłacono {0}',
  restaurantes_no_periodo: 'Posiłki w tym rozliczeniu', restaurantes_media: 'średnio {0}',
  restaurante_titulo: 'Restauracja', restaurante_nome: 'Nazwa', restaurante_nome_dica: 'Nazwa restauracji',
  restaurante_parque: 'Parking dla ciężarówek', restaurante_parque_sim: 'Ma parking dla ciężarówek',
  restaurante_parque_nao: 'Bez parkingu dla ciężarówek', restaurante_nao_sei: 'Nie wiem',
  restaurante_com_parque: 'Z parkingiem dla ciężarówek', restaurante_sem_parque: 'Bez parkingu dla ciężarówek',
  restaurante_avaliacao: 'Ocena', restaurante_avaliacao_n: '{0} na 5 gwiazdek',
  restaurante_sem_avaliacao: 'Bez oceny', restaurante_nota: 'Notatka',
  restaurante_nota_dica: 'Np. dobre danie dnia, w niedzielę zamknięte', restaurante_apagar: 'Usuń restaurację',
  restaurante_apagar_nota: 'Zapisane tam posiłki zostają w wydatkach.',
  restaurante_erro_nome: 'Podaj nazwę restauracji.',
  restaurante_ja_existe: 'Restauracja o nazwie „{0}” już istnieje.',
  ler_sem_conta: 'Zaloguj się, aby odczytywać zdjęcia.', ler_a_ler: 'Odczytywanie zdjęcia…',
  ler_falhou: 'Nie udało się odczytać zdjęcia.',
  ler_sem_rede: 'Brak sieci: zdjęcie zostaje, zostanie odczytane później.', ler_nada: 'Nic nie odczytano ze zdjęcia.',
  ler_preenchido: 'Uzupełniono odczytanymi danymi: sprawdź.',
  ler_mantido: 'Zdjęcie odczytano; pola, które już wypełniono, pozostają bez zmian.',
  ler_nota_talao: 'Zrób zdjęcie paragonu: litry, kwota i data uzupełnią się same.',
  ler_nota_recibo: 'Zrób zdjęcie rachunku: kwota i data uzupełnią się same.',
  ler_nota_documento: 'Zdjęcia lub pliki tego dokumentu.',
  ler_nota_ordem: 'Przy kilku zdjęciach każde pole pochodzi z pierwszego, które je zawiera.', viagem_titulo: 'Podróż',
  viagem_em_curso: 'W toku', viagem_sem: 'Brak trwającej podróży.', viagem_nova: 'Nowa podróż',
  viagem_editar: 'Edytuj podróż', viagem_terminar: 'Zakończ podróż', viagem_partida: 'Wyjazd',
  viagem_descarga: 'Rozładunek', viagem_fim_servico: 'Koniec przewozu', viagem_regresso: 'Powrót',
  viagem_conduzido: 'Jazda w tej podróży', viagem_km_previstos: 'Planowane km: {0}',
  viagem_matricula: 'Nr rejestracyjny', viagem_matricula_trator: 'Nr rejestracyjny ciągnika',
  viagem_matricula_reboque: 'Nr rejestracyjny naczepy', viagem_mercadoria: 'Towar', viagem_temperatura: 'Temperatura',
  viagem_referencia: 'Numer referencyjny', viagem_valor: 'Wartość podróży', viagem_adr: 'ADR (towar niebezpieczny)',
  viagem_tipo: 'Przewóz',
  viagem_depois_descarga: 'Rozładunek był zaplanowany na {0}. Jeśli już rozładowano, zakończ podróż.',
  viagem_depois_fim_servico: 'Przewóz miał się zakończyć o {0}. Jeśli już się zakończył, zakończ podróż.',
  viagem_clientes: 'Załadunki i rozładunki', viagem_clientes_passageiros: 'Przystanki',
  viagem_cliente_carga: 'Załadunek', viagem_cliente_descarga: 'Rozładunek', viagem_cliente_paragem: 'Przystanek',
  viagem_documentos: 'Dokumenty',
  viagem_documentos_vazio: 'Brak dokumentów. Dodaj CMR, list przewozowy lub potwierdzenie dostawy.',
  viagem_documentos_vazio_passageiros: 'Brak dokumentów. Dodaj formularz jazdy.',
  viagem_documentos_vazio_regular: 'Brak dokumentów.', viagem_juntar_documento: 'Dodaj dokument',
  viagem_sem_folha: 'brak formularza jazdy',
  viagem_sem_folha_aviso: 'Przewóz okazjonalny bez formularza jazdy: musi być w pojeździe.',
  viagem_folhas_56: 'Formularze jazdy',
  viagem_folhas_56_nota: 'Każdy przewóz okazjonalny ma w pojeździe swój formularz jazdy.',
  viagem_a_seguir: 'Następne podróże', viagem_a_seguir_nota: 'Staną się bieżące po zakończeniu trwającej podróży.',
  viagem_parte: 'część {0}', viagem_marcar_feito: 'Gotowe', viagem_feito_aviso: 'Etap oznaczony jako wykonany',
  viagem_feito_as: 'wykonano {0}', viagem_anexos: 'Dokumenty podróży',
  viagem_anexos_nota: 'Trafiają do dokumentów tej podróży.', viagem_erro_sem: 'Brak trwającej podróży.',
  nova_titulo: 'Nowa podróż', nova_criar: 'Utwórz podróż', nova_origem: 'Skąd', nova_destino: 'Dokąd',
  nova_origem_passageiros: 'Początek przewozu', nova_destino_passageiros: 'Cel przewozu',
  nova_regresso: 'Powrót (opcjonalnie)', nova_regresso_nota: 'Gdzie kończy się podróż po rozładunku.',
  nova_km: 'Planowane km', nova_km_inicio: 'Km na początku', nova_partida: 'Wyjazd', nova_descarga: 'Rozładunek',
  nova_em_dupla: 'W załodze (dwóch kierowców)', nova_ida_volta: 'Tam i z powrotem',
  nova_mais_paragens: 'Postoje po drodze', nova_mais_paragens_passageiros: 'Przystanki przewozu',
  nova_mais_paragens_nota: 'W kolejności, w jakiej będą odwiedzane.', nova_paragem_tipo: 'Rodzaj',
  nova_paragem_onde: 'Gdzie', nova_paragem_quando: 'Kiedy', nova_paragem_tirar: 'Usuń postój',
  nova_ordem: 'Przesuń wyżej', nova_juntar_carga: '+ Załadunek', nova_juntar_descarga: '+ Rozładunek',
  nova_juntar_paragem: '+ Przystanek', nova_opcional: 'Opcjonalnie',
  nova_fim_servico_nota: 'Kiedy kończy się przewóz.', nova_erro_origem: 'Podaj miejsce wyjazdu.',
  nova_erro_destino: 'Podaj cel.', nova_erro_partida: 'Podaj godzinę wyjazdu.',
  nova_erro_descarga: 'Rozładunek nie może być przed wyjazdem.', nova_erro_numero: '{0}: wpisz liczbę.',
  nova_erro_paragem: 'Podaj, gdzie jest postój {0}.', nova_erro_paragem_partida: 'Postój {0} jest przed wyjazdem.',
  nova_erro_paragem_ordem: 'Postój {0} jest zaplanowany przed postojem {1}: zmień kolejność lub godzinę.',
  nova_erro_paragem_descarga: 'Postój {0} jest po rozładunku.', terminar_titulo: 'Zakończ podróż',
  terminar_km_fim: 'Km na końcu', terminar_botao: 'Zakończ', terminar_km_nota: 'Opcjonalnie. Na początku: {0} km.',
  terminar_km_erro: 'Km na końcu nie mogą być mniejsze niż na początku ({0} km).',
  terminar_km_erro_numero: 'Kilometry muszą być liczbą całkowitą.', docv_titulo: 'Dokument podróży',
  docv_tipo: 'Rodzaj dokumentu', docv_ficheiros: 'Zdjęcia lub pliki', docv_nota: 'Notatka',
  docv_apagar: 'Usuń dokument', docv_erro_vazio: 'Dodaj zdjęcie, plik lub notatkę.',
  docv_erro_sumiu: 'Ten dokument już nie istnieje.', docv_cmr: 'CMR', docv_guia: 'List przewozowy',
  docv_documento_de_carga: 'Dokument załadunku', docv_documento_de_descarga: 'Dokument rozładunku',
  docv_comprovativo_de_entrega: 'Potwierdzenie dostawy', docv_ticket_termografo: 'Wydruk z termografu',
  docv_folha_itinerario: 'Formularz jazdy', docv_outro: 'Inny dokument',
  fonte_1073_art12: 'Rozp. (WE) 1073/2009, art. 12', anexo_digitalizar: 'Skanuj', anexo_foto: 'Zdjęcie',
  anexo_ficheiro: 'Plik', anexo_nota: 'Zdjęcia lub pliki (do 15 MB każdy).', anexo_a_guardar: 'Zapisywanie…',
  anexo_grande: '„{nome}” przekracza 15 MB.', anexo_falhou: 'Nie udało się zapisać pliku.',
  anexo_nao_esta: 'Pliku nie ma już na tym telefonie.', anexo_tirar: 'Usuń „{nome}”', avaliacao_1: '★ 1 — źle',
  avaliacao_2: '★ 2 — słabo', avaliacao_3: '★ 3 — może być', avaliacao_4: '★ 4 — dobrze',
  avaliacao_5: '★ 5 — bardzo dobrze', aviso_apagado_gasto: 'Usunięto: {0}',
  aviso_apagado_restaurante: 'Usunięto: {0}', aviso_apagado_documento: 'Usunięto: {0}',
  transporte_passageiros_regular: 'Przewóz regularny', transporte_passageiros_ocasional: 'Przewóz okazjonalny',
  _mes_ano: '{0} {1}',
  _meses_longos: 'styczeń|luty|marzec|kwiecień|maj|czerwiec|lipiec|sierpień|wrzesień|październik|listopad|grudzień',
  _edc_apagar: 'Usuń', _edc_apagar_confirmar: 'Dotknij ponownie, aby usunąć', _edc_opcional: 'Opcjonalnie',
  _edc_pais: 'Kraj', _edc_escolhe: 'Wybierz…', _edc_nao_existe: 'Już nie istnieje: w międzyczasie został usunięty.',
  _edc_erro_valor: 'Podaj kwotę większą od zera.', _edc_erro_nome: 'Wpisz nazwę.',
  _edc_erro_prazo: 'Termin to liczba dni (od 0 do 999).', empresa_resultado: 'Wynik miesiąca',
  empresa_mes_anterior: 'Poprzedni', empresa_mes_seguinte: 'Następny', empresa_mes_atual: 'Bieżący miesiąc',
  empresa_fretes: 'Zlecenia', empresa_fretes_do_mes: 'Zlecenia w miesiącu', empresa_fretes_1: '1 zlecenie',
  empresa_fretes_n: 'Zlecenia: {0}', empresa_custos_1: '1 koszt', empresa_custos_n: 'Koszty: {0}',
  empresa_fixos: 'Koszty stałe', empresa_fixos_nota: 'Koszty powtarzające się: leasing, ubezpieczenia, księgowość…',
  empresa_fixos_vazio: 'Brak zapisanych kosztów stałych.', empresa_gastos: 'Wydatki',
  empresa_gastos_nota: 'Wydatki w miesiącu i zakupy do ciężarówki (bez części domowej)',
  empresa_sobra: 'Zostaje w miesiącu',
  empresa_nota_gestao: 'Rachunek zarządczy, bez VAT i podatków. Różne waluty nie są przeliczane.',
  empresa_por_cobrar: 'Do pobrania', empresa_por_cobrar_curto: 'do pobrania',
  empresa_faturado_por_receber: 'Zafakturowane, nieopłacone', empresa_por_faturar: 'Do zafakturowania',
  empresa_vencidas_1: '1 przeterminowana faktura', empresa_vencidas_n: 'Przeterminowane faktury: {0}',
  empresa_nada_por_cobrar: 'Nic do pobrania.', empresa_vence: 'termin {0}', empresa_venceu: 'po terminie od {0}',
  empresa_sem_vencimento: 'bez terminu płatności', empresa_fatura_n: 'Faktura {0}', empresa_pago_em: 'zapłacono {0}',
  empresa_sem_cliente: 'Bez klienta', empresa_fretes_vazio: 'Brak zleceń w tym miesiącu.',
  empresa_novo_frete: 'Nowe zlecenie', empresa_novo_cliente: 'Nowy klient', empresa_novo_custo: 'Nowy koszt stały',
  empresa_clientes: 'Klienci', empresa_clientes_vazio: 'Brak klientów: pojawią się tu po zapisaniu zlecenia.',
  frete_editar: 'Zlecenie', frete_cliente: 'Klient', frete_cliente_nota: 'Nowy klient trafia na listę klientów.',
  frete_data: 'Data usługi', frete_valor: 'Kwota', frete_moeda: 'Waluta', frete_viagem: 'Podróż',
  frete_sem_viagem: 'Bez podróży', frete_descricao: 'Opis', frete_descricao_dica: 'Np. Poznań → Madryt, 24 palety',
  frete_estado: 'Status', frete_por_faturar: 'Do zafakturowania', frete_faturado: 'Zafakturowane',
  frete_pago: 'Zapłacone', frete_fatura_numero: 'Nr faktury', frete_fatura_data: 'Data faktury',
  frete_vencimento: 'Termin płatności',
  frete_vencimento_nota: 'Data faktury plus termin klienta, jeśli nie wpiszesz innej.',
  frete_pago_em: 'Zapłacono dnia', frete_ficheiros: 'Faktura, CMR i inne pliki',
  frete_ficheiros_nota: 'Zdjęcia lub pliki zlecenia.', frete_nota: 'Notatka', cliente_editar: 'Klient',
  cliente_nome: 'Nazwa', cliente_nif: 'NIP', cliente_nif_curto: 'NIP {0}', cliente_prazo: 'Termin płatności (dni)',
  cliente_prazo_nota: 'Liczony od daty faktury.', cliente_prazo_n: '{0} dni',
  cliente_ja_existe: 'Klient „{0}” już istnieje.',
  cliente_nao_apaga: 'Nie można usunąć: ma zlecenia ({0}). Najpierw usuń lub zmień zlecenia.',
  custo_editar: 'Koszt stały', custo_tipo: 'Rodzaj', custo_descricao: 'Opis',
  custo_descricao_dica: 'Np. ubezpieczyciel, umowa', custo_valor: 'Kwota', custo_periodicidade: 'Powtarza się',
  custo_inicio: 'Od', custo_fim: 'Do', custo_fim_nota: 'Puste, dopóki trwa.',
  custo_erro_datas: 'Data końca jest wcześniejsza niż data początku.', custo_ate: 'do {0}',
  custo_acabou: 'zakończony {0}', custo_no_mes: '{0} miesięcznie', custo_leasing: 'Leasing / wynajem',
  custo_seguro: 'Ubezpieczenie', custo_iuc: 'Podatek od środków transportowych',
  custo_inspecao: 'Przegląd techniczny', custo_tacografo: 'Tachograf', custo_contabilista: 'Księgowość',
  custo_seguranca_social: 'Składki ZUS', custo_telemovel: 'Telefon', custo_outro: 'Inne',
  periodicidade_mensal: 'Co miesiąc', periodicidade_anual: 'Raz w roku',
  aviso_apagado_frete: 'Usunięto zlecenie: {0}', aviso_apagado_cliente: 'Usunięto klienta: {0}',
  aviso_apagado_custo: 'Usunięto koszt: {0}', validades_sem_data: 'Brak daty: dotknij, aby dodać',
  validades_caducou: 'Nieważny od {0}', validades_ok: 'Ważny: zostało {0}',
  validades_pode_revalidar: 'Zostało {0}: możesz już wnioskować o przedłużenie',
  _validades_faltam_dias: 'Zostało {0}', _validades_acaba_hoje: 'Ważność kończy się dzisiaj',
  _validades_atencao_1: '1 do załatwienia', _validades_atencao_n: 'Do załatwienia: {0}', doc_carta: 'Prawo jazdy',
  doc_cartao_condutor: 'Karta kierowcy', doc_cam: 'Kwalifikacja zawodowa (kod 95)',
  doc_exame_medico: 'Badania lekarskie', doc_adr: 'Zaświadczenie ADR', doc_identificacao: 'Dowód osobisty',
  doc_passaporte: 'Paszport', doc_cartao_saude: 'Europejska Karta Ubezpieczenia Zdrowotnego',
  doc_seguro: 'Ubezpieczenie', documento_outro: 'Inny dokument', documento_juntar: 'Dodaj dokument',
  documento_qual: 'Dokument', documento_nome: 'Nazwa', documento_nome_dica: 'Np. karta firmowa',
  documento_fotos: 'Zdjęcia', documento_fotos_nota: 'Do odczytania ważności wystarczy zdjęcie przodu.',
  documento_validade: 'Ważny do',
  _documento_validade_cam: 'Na karcie kwalifikacji kierowcy lub przy kodzie 95 w prawie jazdy.',
  documento_codigo95: 'Kod 95 (kwalifikacja w prawie jazdy)', documento_codigo95_nota: 'Data podana przy kodzie 95.',
  documento_cam_da_carta: 'Kwalifikacja jest w prawie jazdy (kod 95): ważna do {0}.',
  documento_sem_nome: 'Wpisz nazwę dokumentu.', documento_sem_nada: 'Podaj datę ważności lub dodaj zdjęcie.',
  revalidacao_nascimento: 'Data urodzenia', revalidacao_carta_desde: 'Prawo jazdy od',
  revalidacao_carta_desde_nota: 'Data pierwszego prawa jazdy (przepisy zmieniły się w 2013 r.).',
  revalidacao_usar: 'Użyj tej daty',
  revalidacao_caducada: 'Prawo jazdy straciło ważność: od razu zajmij się przedłużeniem (orzeczenie lekarskie i wniosek w IMT).',
  revalidacao_pode_ja: 'Możesz już wnioskować o przedłużenie: ważne do {0}.',
  revalidacao_pedir: 'O przedłużenie można wnioskować od {0}.',
  revalidacao_levar: 'Weź orzeczenie lekarskie (grupa 2).',
  revalidacao_levar_psicologica: 'Weź orzeczenie lekarskie i psychologiczne (grupa 2, od 50. roku życia).',
  revalidacao_seguinte: 'Po tym kolejne przedłużenie będzie do {0} (co 5 lat do 65. roku życia, potem co 2 lata).',
  revalidacao_regime_idade: 'Grupa 2 (C, CE, D): przedłużenie co 5 lat do 65. roku życia, potem co 2 lata.',
  revalidacao_regime_habilitacao: 'Prawo jazdy sprzed 2 stycznia 2013 r.: sprawdź w IMT terminy według starych przepisów.',
  revalidacao_falta: 'Podaj datę urodzenia, aby zobaczyć kolejne przedłużenia.',
  revalidacao_fonte: 'Portugalski regulamin uprawnień do kierowania pojazdami (DL 138/2012).',
  revalidacao_cam_caducado: 'Kwalifikacja straciła ważność: bez szkolenia okresowego nie możesz zawodowo prowadzić pojazdu.',
  revalidacao_cam_formacao: 'Przedłużenie kwalifikacji wymaga 35 h szkolenia okresowego, ukończonego przed końcem ważności.',
  revalidacao_cam_geral: 'Kwalifikacja jest ważna 5 lat; data ważności jest na karcie kwalifikacji lub przy kodzie 95 w prawie jazdy.',
  revalidacao_difere: 'W prawie jazdy kod 95 jest ważny do {0}.', arquivo_titulo: 'Archiwum',
  arquivo_nota: 'Umowy, paski wypłat i inne papiery, zawsze pod ręką.', arquivo_juntar: 'Dodaj do archiwum',
  arquivo_editar: 'Archiwum', arquivo_ficheiros: 'Pliki', arquivo_tipo: 'Rodzaj', arquivo_titulo_campo: 'Tytuł',
  arquivo_titulo_dica: 'Np. pasek wypłaty za marzec', arquivo_data: 'Data',
  arquivo_sem_ficheiros: 'Dodaj co najmniej jeden plik.', pessoal_contrato: 'Umowa',
  pessoal_recibo_vencimento: 'Pasek wypłaty', pessoal_outro: 'Inne', compras_lista: 'Lista zakupów',
  compras_lista_de: 'Lista zakupów · {0}', compras_artigos_1: '1 produkt', compras_artigos_n: 'Produkty: {0}',
  compras_enviar: 'Wyślij listę', compras_juntar_lista: 'Dodaj do listy',
  compras_juntar_camiao: 'Dodaj do ciężarówki', compras_qtd: 'Ilość', compras_lista_vazia: 'Lista jest pusta.',
  compras_no_carrinho: 'W koszyku', compras_no_carrinho_nota: 'Dotknij, aby wyjąć z koszyka.',
  compras_terminar: 'Zakończ zakupy', compras_terminar_botao: 'Zakończ', compras_habitual: 'To co zwykle',
  compras_terminar_nota: 'W koszyku: {0}. Dodaj paragon: kwota trafi do wydatków miesiąca.',
  compras_guardar_camiao: 'Zapisz w ciężarówce, co kupiono', compras_editar: 'Edytuj: {0}',
  compras_camiao: 'W ciężarówce', compras_camiao_vazio: 'Nic nie zapisano w ciężarówce.',
  compras_a_vencer_1: '1 produkt z kończącą się datą ważności',
  compras_a_vencer_n: 'Produkty z kończącą się datą ważności: {0}', compras_acabou: 'Skończyło się',
  compras_acabou_rotulo: '{0} – skończyło się', compras_acabou_aviso: '{0} – skończyło się: wraca na listę.',
  compras_validade_passou: 'po terminie ważności ({0})', compras_validade_hoje: 'ważność kończy się dzisiaj',
  compras_validade_amanha: 'ważność kończy się jutro', compras_validade_ate: 'ważne do {0}',
  compras_gasto: 'Wydatki na zakupy', compras_gasto_nota: 'Część domowa nie liczy się jako wydatek na ciężarówkę.',
  compras_gasto_vazio: 'Brak zapisanych zakupów w tym miesiącu.', compras_registar: 'Zapisz zakupy',
  compras_total: 'Razem', compras_idas_1: '1 wizyta w sklepie', compras_idas_n: 'Wizyty w sklepie: {0}',
  compras_para_casa: 'Do domu', compras_total_camiao: 'ciężarówka: {0}', compras_casa_curto: 'dom {0}',
  compras_ida_sem_loja: 'Zakupy', compras_qtd_mudou: '{0}: zmieniono ilość na {1}.',
  compras_ja_na_lista: '{0} jest już na liście.', compras_ja_esta: '{0} jest już w ciężarówce.',
  compras_ja_no_camiao: '{0}: jeszcze jest w ciężarówce ({1}).', compras_ja_na_lista_curto: 'na liście',
  compras_no_camiao_curto: 'w ciężarówce: {0}', compras_erro_nome: 'Wpisz nazwę produktu.',
  compras_erro_valor: 'Podaj kwotę z paragonu.', compras_erro_casa: 'Część domowa nie może przekraczać kwoty.',
  compras_nada_no_carrinho: 'Koszyk jest pusty.', compras_terminado: 'Zapisano zakupy: {0}.',
  compras_artigo: 'Produkt', compras_nome: 'Nazwa', compras_quantidade: 'Ilość',
  compras_quantidade_dica: 'Np. 2, 1 kg, 6 × 1,5 L', compras_seccao: 'Dział', compras_validade: 'Data ważności',
  compras_validade_nota: 'Aby ostrzec przed upływem.', compras_levo_sempre: 'Zawsze biorę (stały produkt)',
  compras_tirar: 'Usuń z listy', compras_tirar_curto: 'Usuń', compras_talao: 'Paragon',
  compras_linhas: 'Pozycje paragonu', compras_linhas_nota: 'Zaznacz, co jest do domu: część domowa wyliczy się sama.',
  compras_valor: 'Kwota całkowita', _compras_valor_nota: 'Suma z paragonu.', compras_moeda: 'Waluta',
  compras_casa: 'Część domowa', compras_casa_nota: 'To, co nie jest do ciężarówki (opcjonalnie).',
  compras_loja: 'Sklep', compras_loja_dica: 'Np. Biedronka, Lidl', compras_data: 'Data',
  aviso_apagado_artigo: 'Usunięto: {0}', aviso_apagada_compra: 'Usunięto zakupy: {0}',
  compras_habitual_nota: 'Wybierz, co dodać do listy. Pojawiają się tu produkty oznaczone „zawsze biorę”.',
  compras_juntar_escolhidos: 'Dodaj do listy', compras_juntados: 'Dodano do listy produkty: {0}.',
  compras_juntados_1: 'Dodano 1 produkt do listy.', compras_nada_juntado: 'Nic nowego do dodania.',
  seccao_frescos: 'Świeże', seccao_padaria: 'Pieczywo', seccao_frio: 'Nabiał i wędliny',
  seccao_mercearia: 'Spożywcze', seccao_bebidas: 'Napoje', seccao_higiene: 'Higiena', seccao_cabine: 'Kabina',
  seccao_outro: 'Inne',
  compras_palavras_frescos: 'owoc|jabłk|banan|pomarańcz|grusz|pomidor|sałat|cebul|ziemniak|marchew|ogór|jaj|warzyw|papryk|cytryn',
  compras_palavras_padaria: 'chleb|bułk|bagietk|ciast|rogal|tost|drożdżówk',
  compras_palavras_frio: 'szynk|ser|jogurt|masło|kiełbas|parów|wędlin|kabanos|śmietan|mięs|kurczak|ryb|lody',
  compras_palavras_mercearia: 'ryż|makaron|tuńczyk|fasol|ciecierzyc|cukier|oliw|olej|sól|kaw|herbat|ciastk|płatki|zup|konserw|orzech|czekolad',
  compras_palavras_bebidas: 'wod|mleko|sok|piwo|napój|napoj|cola|wino|energetyk',
  compras_palavras_higiene: 'szampon|żel|mydł|past|szczotk|dezodorant|papier toaletowy|chusteczki nawilżane|maszynk|chusteczk',
  compras_palavras_cabine: 'płyn|gąbk|worki|ręcznik papierowy|talerz|kubk|sztućc|gaz|bateri|zapalniczk|zapałk|czyści',
  artigo_agua: 'Woda', artigo_leite: 'Mleko', artigo_sumos: 'Soki', artigo_cafe: 'Kawa', artigo_pao: 'Chleb',
  artigo_pao_forma: 'Chleb tostowy', artigo_fruta: 'Owoce', artigo_tomate: 'Pomidory', artigo_salada: 'Sałata',
  artigo_ovos: 'Jajka', artigo_fiambre: 'Szynka', artigo_queijo: 'Ser', artigo_iogurtes: 'Jogurty',
  artigo_manteiga: 'Masło', artigo_chourico: 'Kiełbasa', artigo_salsichas: 'Parówki', artigo_atum: 'Tuńczyk',
  artigo_massa: 'Makaron', artigo_arroz: 'Ryż', artigo_feijao: 'Fasola', artigo_sopa: 'Zupa',
  artigo_bolachas: 'Ciastka', artigo_cereais: 'Płatki', artigo_frutos_secos: 'Orzechy i bakalie',
  artigo_acucar: 'Cukier', artigo_azeite: 'Oliwa', artigo_papel_higienico: 'Papier toaletowy',
  artigo_gel_banho: 'Żel pod prysznic', artigo_pasta_dentes: 'Pasta do zębów',
  artigo_toalhitas: 'Chusteczki nawilżane', artigo_papel_cozinha: 'Ręcznik papierowy',
  artigo_sacos_lixo: 'Worki na śmieci', artigo_detergente_loica: 'Płyn do naczyń',
  artigo_pratos_copos: 'Talerze i kubki', artigo_gas_fogareiro: 'Gaz do kuchenki',
  compras_embalagens_agua: '6 × 1,5 L|5 L|12 × 0,5 L', compras_embalagens_leite: '1 L|6 × 1 L',
  compras_embalagens_sumos: '1 L|6 × 0,2 L', compras_embalagens_cafe: '250 g|10 kapsułek',
  compras_embalagens_fruta: '1 kg|6', compras_embalagens_ovos: '6|12', compras_embalagens_iogurtes: '4|8',
  compras_embalagens_atum: '3 puszki|6 puszek', compras_embalagens_massa: '500 g|1 kg',
  compras_embalagens_arroz: '1 kg|500 g', compras_embalagens_papel_higienico: '4 rolki|12 rolek',
  compras_embalagens_gas_fogareiro: '1|4',
  ler_nota_compra: 'Zrób zdjęcie paragonu: kwota, sklep i pozycje uzupełnią się same.',
  ler_nota_ficheiros: 'Zdjęcia, PDF lub inne pliki.',
  relatorio_meses: 'styczeń|luty|marzec|kwiecień|maj|czerwiec|lipiec|sierpień|wrzesień|październik|listopad|grudzień',
  folha_titulo: 'Rozliczenie', folha_periodo: '{0}–{1}', folha_configurar: 'Ustaw w profilu',
  folha_sem_modelo: 'Podaj w profilu, jak Ci płacą (pensja, kilometry lub kursy), aby zobaczyć tu rozliczenie miesiąca.',
  folha_ordenado: 'Pensja', folha_ordenado_base: 'Pensja podstawowa', folha_ordenado_nota: 'miesięcznie',
  folha_km: 'Kilometry', folha_km_sem_leitura: 'brak odczytu licznika kilometrów', folha_valor_km: '{0} × {1}/km',
  folha_km_conta: 'według licznika kilometrów', folha_km_viagens: 'według podróży',
  folha_km_previstos: 'Są podróże bez odczytu licznika kilometrów: liczą się kilometry planowane.',
  folha_km_proibido: 'Uwaga: płacenie kierowcy zatrudnionemu za przejechane kilometry może być niedozwolone ({0}).',
  folha_km_camioes: 'Jeden wiersz na każdą ciężarówkę użytą w okresie.', folha_viagens: 'Kursy',
  folha_fins_semana: 'Kursy w weekend', folha_feriados: 'Kursy w święta', folha_valor_viagens: '{0} × {1}',
  folha_feriados_sem_lista: 'Brak listy świąt dla kraju umowy: kursy w święta liczą się jako zwykłe.',
  folha_dias: 'Dni z pracą', folha_total: 'Przewidywana suma (brutto)',
  folha_total_combinado: 'Przewidywana suma: podstawa i kursy (brutto)',
  folha_minimo_falta: 'Pensja jest o {0} niższa od płacy minimalnej ({1}).',
  folha_simulacao: 'Symulacja: kwoty brutto, przed potrąceniami i podatkami. Wiążący jest pasek wypłaty z firmy.',
  folha_falta_inicio: 'Brak odczytu licznika kilometrów na początku rozliczenia.', folha_dar_inicio: 'Rozpocznij',
  folha_por_fechar: 'Rozliczenie za {0} nie jest zamknięte.', folha_fecha_hoje: 'Rozliczenie zamyka się dzisiaj.',
  folha_fechar: 'Zamknij rozliczenie', folha_fechar_guardar: 'Zamknij i zapisz',
  folha_relatorio_pronto: 'Rozliczenie za {0} zamknięte: pobierz raport dla firmy.',
  folha_fechada_em: 'Zamknięto {0}.', folha_corrigir: 'Popraw ostatnie zamknięcie',
  folha_fechadas: 'Zamknięte rozliczenia', folha_km_fechada: '{0}', folha_inicio_titulo: 'Początek rozliczenia',
  folha_inicio: 'Rozpocznij', folha_camiao: 'Nr rejestracyjny', folha_leitura: 'Licznik kilometrów na początku',
  folha_inicio_nota: 'Odczyt licznika kilometrów, od którego zaczyna się liczyć rozliczenie.',
  folha_inicio_sugestao: 'Ostatni znany odczyt: {0} ({1})',
  folha_erro_leitura: 'Podaj odczyt licznika kilometrów (w km, bez miejsc po przecinku).',
  folha_fechar_titulo: 'Zamknij rozliczenie', folha_corrigir_titulo: 'Popraw zamknięcie', folha_modo: 'Kilometry',
  folha_modo_conta_km: 'Według licznika kilometrów', folha_modo_total: 'Suma za okres',
  folha_leitura_fecho: 'Licznik kilometrów przy zamknięciu', folha_total_km: 'Kilometry w okresie',
  folha_foto: 'Zdjęcie licznika kilometrów',
  folha_foto_nota: 'Zdjęcie licznika kilometrów służy jako dowód i uzupełnia odczyt.',
  folha_fechar_nota: 'Sprawdź kilometry i zamknij: kwoty zostaną zapisane.',
  folha_fechar_nota_atrasada: 'Ten okres skończył się już kilka dni temu: dokładnie sprawdź kilometry.',
  folha_ultima_conhecida: 'ostatni znany: {0} ({1})', folha_reabrir: 'Otwórz ponownie rozliczenie',
  folha_reabrir_confirmar: 'Dotknij ponownie, aby otworzyć', folha_erro_total: 'Podaj sumę kilometrów w okresie.',
  folha_erro_inicio: 'Brak odczytu początkowego dla ciężarówki {0}.',
  folha_erro_menor: 'Odczyt końcowy ({0}) jest mniejszy niż początkowy ({1}).',
  folha_erro_periodo: 'Ten okres jeszcze się nie zaczął.', folha_previa: '{0} · przewidywana suma {1}',
  folha_confirmar_muitos: '{0} w jednym okresie to dużo: sprawdź odczyty.',
  folha_confirmar_cedo: 'Okres kończy się dopiero {0}: zamknąć już teraz?',
  folha_fechada_aviso: 'Rozliczenie za {0} zamknięte: {1}',
  folha_corrigida_aviso: 'Zamknięcie za {0} poprawione: {1}',
  aviso_folha_reaberta: 'Rozliczenie za {0} otwarte ponownie',
  planos_gratis: 'Bezpłatnie: raporty dzienne i tygodniowe w PDF.',
  planos_gratis_acabou: 'Bezpłatnie: okres próbny się skończył.',
  planos_experiencia: 'Bezpłatny okres próbny: wszystko dostępne do {0}.', planos_motorista: 'Plan Kierowca',
  planos_autonomo: 'Plan Przedsiębiorca', planos_dupla: 'Plan Załoga', planos_vitalicio: 'Plan dożywotni',
  planos_renova: 'odnawia się {0}', planos_acaba: 'kończy się {0}',
  planos_nota: 'Z planem: raporty dwutygodniowe i miesięczne, arkusz kalkulacyjny, podsumowanie, wydatki i należności.',
  cadeado_titulo: 'Potrzebny jest plan', cadeado_titulo_sem_conta: 'Utwórz konto',
  cadeado_sem_conta: 'Z kontem masz okres próbny ({0} dni) z dostępem do wszystkiego.',
  cadeado_criar_conta: 'Zaloguj się lub utwórz konto',
  cadeado_experiencia: 'Bezpłatny okres próbny: wszystko dostępne do {0}.',
  cadeado_experiencia_acabou: 'Bezpłatny okres próbny skończył się {0}.',
  cadeado_sem_plano: 'Ta część jest dostępna w płatnych planach.', cadeado_preco: 'Ceny są na stronie planów.',
  cadeado_ver_planos: 'Zobacz plany', cadeado_mes: 'Raport miesięczny', cadeado_quinzena: 'Raport dwutygodniowy',
  cadeado_excel: 'Arkusz kalkulacyjny (Excel)', cadeado_resumo: 'Podsumowanie', cadeado_conducao_dias: 'Dni jazdy',
  cadeado_conducao: 'Jazda', cadeado_despesas: 'Wydatki', cadeado_a_receber: 'Należności',
  cadeado_simulado: 'Z planem ten raport zawiera także: {0}.', exportar_titulo: 'Eksport',
  exportar_botao: 'Eksportuj', exportar_nota: 'Wybierz okres i format.', exportar_qual: 'Okres',
  exportar_nota_gratis: 'Bezpłatnie: dzień i tydzień w PDF. Dwa tygodnie, miesiąc i arkusz kalkulacyjny z planem.',
  exportar_tipo_dia: 'Dzień', exportar_tipo_semana: 'Tydzień', exportar_tipo_quinzena: 'Dwa tygodnie',
  exportar_tipo_mes: 'Miesiąc', exportar_folha: 'Rozliczenie', exportar_hoje: 'Dzisiaj · {0}',
  exportar_ontem: 'Wczoraj · {0}', exportar_esta_semana: 'Ten tydzień · {0}',
  exportar_semana_passada: 'Poprzedni tydzień · {0}', exportar_estas_semanas: 'Te dwa tygodnie · {0}–{1}',
  exportar_atual: 'Bieżący · {0}', exportar_anterior: 'Poprzedni · {0}', exportar_pdf: 'PDF dla firmy',
  exportar_pdf_nota: 'Czasy, odpoczynki i podróże, gotowe do wysłania.', exportar_pdf_pessoal: 'PDF prywatny',
  exportar_pdf_pessoal_nota: 'Dla Ciebie: z notatkami i tym, co zapłacono z własnej kieszeni.',
  exportar_excel: 'Arkusz kalkulacyjny', exportar_excel_nota: 'Do otwarcia w Excelu lub LibreOffice.',
  exportar_a_fazer: 'Przygotowywanie pliku…', exportar_falhou: 'Nie udało się przygotować pliku.',
  exportar_pronto: 'Gotowe: {0}', exportar_partilhar: 'Udostępnij', exportar_guardar: 'Zapisz',
  exportar_fechar: 'Zamknij', relatorio_titulo: 'Raport: {0}', relatorio_titulo_dia: 'Raport dzienny {0}',
  relatorio_titulo_semana: 'Raport tygodniowy {0}', relatorio_titulo_quinzena: 'Raport dwutygodniowy {0}',
  relatorio_duas_semanas: 'Raport z dwóch tygodni {0}', relatorio_folha: 'Rozliczenie {0}',
  relatorio_pessoal_titulo: '{0} (prywatny)', relatorio_pessoal_ficheiro: 'prywatny', relatorio_mes: '{0} {1}',
  relatorio_semana_de: '{0}–{1}', relatorio_periodo_quinzena: '{0}–{1}.{2}',
  relatorio_folha_aberta: '{0} (niezamknięte)', relatorio_registos: 'Wpisy', relatorio_tempos: 'Czasy według dni',
  relatorio_tempos_nota: 'Praca = jazda + inna praca (dyrektywa 2002/15/WE).', relatorio_repousos: 'Odpoczynki',
  relatorio_repousos_nota: 'Dzienne i tygodniowe okresy odpoczynku (rozp. (WE) 561/2006, art. 8).',
  relatorio_dias: 'Dni jazdy',
  relatorio_dias_nota: 'Dzienny czas prowadzenia pojazdu: 9 h, 10 h maksymalnie dwa razy w tygodniu (art. 6 ust. 1).',
  relatorio_dias_curto: 'Dni z pracą', relatorio_viagens: 'Podróże', relatorio_gastos: 'Wydatki',
  relatorio_clientes: 'Należności', relatorio_clientes_nota: 'Zlecenia jeszcze nieopłacone.',
  relatorio_folha_curta: 'Rozliczenie', relatorio_resumo: 'Podsumowanie', relatorio_anexos: 'Zdjęcia',
  relatorio_ficheiros_fora: 'Inne pliki',
  relatorio_ficheiros_fora_nota: 'Dołączone pliki, które nie są zdjęciami: wysyłane osobno.',
  relatorio_col_dia: 'Dzień', relatorio_col_data: 'Data', relatorio_col_inicio: 'Początek',
  relatorio_col_fim: 'Koniec', relatorio_col_tipo: 'Rodzaj', relatorio_col_duracao: 'Czas trwania',
  relatorio_col_onde: 'Gdzie', relatorio_col_nota: 'Notatka', relatorio_col_trabalho: 'Praca',
  relatorio_col_limite: 'Limit', relatorio_col_estado: 'Status', relatorio_col_rota: 'Trasa',
  relatorio_col_camiao: 'Ciężarówka', relatorio_col_km: 'Km', relatorio_col_o_que: 'Co', relatorio_col_valor: 'Kwota',
  relatorio_col_pago: 'Zapłacił', relatorio_col_fotos: 'Zdjęcia', relatorio_col_cliente: 'Klient',
  relatorio_col_ate: 'Termin', relatorio_col_ficheiro: 'Plik', relatorio_col_de_que: 'Czego dotyczy',
  relatorio_total: 'Razem', relatorio_total_simulado: 'Przewidywana suma (symulacja)',
  relatorio_total_eur_bolso: 'Zapłacone z własnej kieszeni', relatorio_a_decorrer: 'w toku',
  relatorio_terminada: 'zakończona', relatorio_rep_regular: 'Dzienny regularny',
  relatorio_rep_reduzido: 'Dzienny skrócony', relatorio_rep_fracionado: 'Dzienny dzielony',
  relatorio_rep_equipa: 'Dzienny w załodze', relatorio_rep_semanal: 'Tygodniowy regularny',
  relatorio_rep_semanal_reduzido: 'Tygodniowy skrócony', relatorio_dia_ok: 'w limicie',
  relatorio_dia_alargado: 'wydłużony (nr {0} w tygodniu)', relatorio_dia_acima: 'powyżej limitu',
  relatorio_abastecimento: 'Tankowanie', relatorio_despesa: 'Wydatek', relatorio_viagem: 'Podróż',
  relatorio_frete: 'Zlecenie', relatorio_compra: 'Zakupy', relatorio_anexo: 'Załącznik',
  relatorio_conta_km_folha: 'Licznik kilometrów {0}', relatorio_sem_tempos: 'Brak zapisanych czasów w tym okresie.',
  relatorio_sem_repousos: 'Brak odpoczynków w tym okresie.', relatorio_sem_dias: 'Brak jazdy w tym okresie.',
  relatorio_sem_viagens: 'Brak podróży w tym okresie.', relatorio_sem_gastos: 'Brak wydatków w tym okresie.',
  relatorio_sem_pessoais: 'Brak wydatków prywatnych.', relatorio_sem_a_receber: 'Brak należności.',
  relatorio_pagina: 'Strona {0} z {1}', relatorio_rodape: 'Utworzono w WelvoTo {0}',
  rodape_local: 'dane zapisane na tym telefonie', rodape_nuvem: 'dane konta {0}',
  rodape_tacografo: 'zawiera wpisy z tachografu', rota_titulo: 'Trasa', rota_pedida: 'Obliczono: {0}',
  rota_aproximada: 'Odległości przybliżone, w linii prostej.',
  rota_por_estrada: 'Odległości drogowe, od Twojej pozycji.',
  rota_sem_viagem: 'Brak trwającej podróży. Utwórz podróż z miejscem wyjazdu, postojami i celem, aby zobaczyć trasę.',
  rota_sem_conta: 'Trasa, miejsca postoju i ostrzeżenia drogowe pochodzą z chmury: zaloguj się na konto, aby je zobaczyć.',
  rota_a_procurar: 'Wyszukiwanie miejsc na mapie…', rota_a_calcular: 'Obliczanie trasy…',
  rota_a_ler: 'Wczytywanie miejsc postoju i ostrzeżeń drogowych…', rota_recalcular: 'Przelicz ponownie',
  rota_abrir_maps: 'Otwórz w Mapach', rota_erro_sessao: 'Sesja wygasła: zaloguj się ponownie.',
  rota_erro_sem_rota: 'Nie udało się obliczyć trasy.',
  rota_erro_rede: 'Brak sieci: trasa zostanie obliczona, gdy będzie połączenie.',
  rota_erro_sem_destino: 'Nie znaleziono na mapie żadnego postoju podróży: sprawdź nazwy w podróży.',
  rota_erro_sem_partida: 'Nie wiadomo, skąd wyjeżdżasz: włącz lokalizację lub podaj miejsce wyjazdu podróży.',
  rota_erro_nao_encontrado: 'Nie znaleziono miejsca na mapie.',
  rota_erro_muitas: 'Zbyt wiele zapytań: spróbuj za chwilę.', rota_erro_pedido: 'Usługa tras odrzuciła zapytanie.',
  rota_erro_desligada: 'Obliczanie tras jest chwilowo wyłączone.',
  rota_erro_servico: 'Usługa tras nie działa: spróbuj później.', rota_sem_mapa: 'Nie znaleziono na mapie: {0}',
  rota_destino_mapa: 'Cel na mapie: {0}', rota_faltam: 'Pozostało', rota_faltam_nota: 'do {0}', rota_paises: 'Kraje',
  rota_medidas: 'Ciężarówka', rota_medidas_adr: 'Trasa dla towarów niebezpiecznych (ADR)',
  rota_parar_titulo: 'Gdzie się zatrzymać', rota_parar_pausa: 'Przerwa {0}',
  rota_parar_pausa_ja: 'Przerwa teraz: zatrzymaj się na najbliższym MOP-ie.',
  rota_parar_fim_dia: 'Koniec dziennego czasu jazdy', rota_parar_fim_semana: 'Koniec tygodniowego czasu jazdy',
  rota_parar_fim_repouso: 'Dzienny okres odpoczynku',
  rota_parar_fim_ja: 'Nie możesz już jechać: zatrzymaj się na najbliższym MOP-ie.',
  rota_parar_daqui: 'Za {0} jazdy, {1} stąd',
  rota_parar_chegas: 'Dojedziesz do końca trasy wcześniej ({0} jazdy, {1} stąd)',
  rota_parar_sem_areas: 'Brak znanych miejsc postoju na trasie przed tym punktem.',
  rota_parar_nota: 'Obliczone przy średniej {0} km/h, przy jeździe bez zatrzymania.',
  rota_parar_equipa: 'W załodze: dyspozycyjność obok kierującego liczy się jako przerwa.',
  rota_parar_fora_561: 'Przewóz regularny do 50 km: brak przerw i odpoczynków z rozporządzenia 561 do zaplanowania.',
  rota_frente_titulo: 'Na drodze przed Tobą', rota_frente_sub: 'Najbliższe {0} km',
  rota_frente_vazio: 'Nic nie oznaczono przed Tobą na wczytanej części trasy.',
  rota_credito: 'Dane drogowe: © współtwórcy OpenStreetMap',
  rota_limite_altura: 'Maks. wysokość {0} m: {1}, {2} stąd', rota_limite_peso: 'Maks. masa {0} t: {1}, {2} stąd',
  rota_pendente_descida: 'Spadek {0} %: {1}, {2} stąd', rota_pendente_subida: 'Wzniesienie {0} %: {1}, {2} stąd',
  rota_tipo_servico: 'MOP z obsługą', rota_tipo_parque: 'Parking dla ciężarówek',
  rota_tipo_repouso: 'Miejsce odpoczynku', rota_tipo_posto_pesados: 'Stacja dla ciężarówek', rota_etq_pago: 'płatny',
  rota_etq_gratis: 'bezpłatny', rota_etq_vigiado: 'strzeżony', rota_etq_lugares: 'miejsca: {0}',
  rota_etq_sentido: 'kierunek {0}', rota_etq_adblue: 'AdBlue', rota_etq_pesados: 'ON dla ciężarówek',
  rota_servico_duche: 'prysznice', rota_servico_restaurante: 'restauracja', rota_servico_wc: 'WC',
  dupla_titulo_janela: 'Załoga dwuosobowa',
  dupla_como_funciona: 'Dwóch kierowców w tej samej ciężarówce, każdy z własnym kontem. W załodze jeden z telefonów pełni rolę telefonu ciężarówki: zapisuje i pokazuje czasy obu, a GPS drugiego jest wstrzymany.',
  dupla_convidar_titulo: 'Zaproś kolegę',
  dupla_convidar_nota: 'Utwórz kod i przekaż go koledze. Kod jest ważny 24 godziny.',
  dupla_codigo_criado: 'Twój kod: {0}. Kolega wpisuje ten kod na swoim telefonie.', dupla_criar_codigo: 'Utwórz kod',
  dupla_aceitar_titulo: 'Mam kod od kolegi', dupla_codigo: 'Kod (8 liter lub cyfr)', dupla_ligar_botao: 'Połącz',
  dupla_desligar: 'Rozłącz załogę', dupla_ligado_a: 'W załodze z: {0} od {1}.',
  dupla_ligou: 'Połączono załogę z: {0}.', dupla_desligou: 'Załoga rozłączona.',
  dupla_erro_codigo: 'Kod ma 8 liter lub cyfr.',
  dupla_erro_codigo_invalido: 'Kod nieprawidłowy lub wygasł. Poproś kolegę o nowy.',
  dupla_erro_codigo_proprio: 'To Twój kod: musi go wpisać kolega na swoim telefonie.',
  dupla_erro_ja_em_dupla: 'Jeden z was jest już w załodze. Najpierw ją rozłącz.',
  dupla_precisa_conta: 'Aby połączyć załogę, zaloguj się na konto (Profil › Konto).',
  dupla_erro_rede: 'Brak połączenia z internetem. Spróbuj ponownie, gdy będzie sieć.',
  dupla_erro_outro: 'Nie udało się. Spróbuj ponownie.', dupla_ligar: 'Załoga z kolegą',
  dupla_ligar_nota: 'Połącz swoje konto z kontem kolegi, aby widzieć czasy obu w tej samej ciężarówce.',
  dupla_com: 'Załoga z: {0}', dupla_contas_desde: 'W załodze od {0}.', dupla_camiao: 'Telefon ciężarówki',
  dupla_camiao_regista: 'Ten telefon zapisuje i pokazuje czasy obu kierowców.',
  dupla_colega_regista: 'Telefon ciężarówki to telefon użytkownika {0}: GPS tego telefonu jest wstrzymany.',
  dupla_camiao_ligar: 'Włącz na jednym z dwóch telefonów: ten będzie zapisywać i pokazywać czasy obu.',
  gps_titulo: 'Automatyczny GPS', gps_canal: 'Automatyczny GPS', gps_canal_avisos: 'Pytania GPS',
  gps_desligar: 'Wyłącz',
  gps_recusado: 'Bez zgody na dokładną lokalizację automatyczny GPS nie działa. Zezwól na nią w ustawieniach Androida.',
  gps_explicacao: 'Gdy jest włączony, zaznacza jazdę, gdy ciężarówka jedzie, a gdy stoi, pyta, co robisz.',
  gps_explicacao_passageiros: 'Gdy jest włączony, zaznacza jazdę, gdy pojazd jedzie, a gdy stoi, pyta, co robisz.',
  gps_ligado_espera: 'Włączony: oczekiwanie na sygnał GPS…', gps_ligado_sinal: 'Włączony: sygnał GPS ±{0} m',
  gps_ligado_andar: 'Włączony: jazda z prędkością {0} km/h', gps_ligado_parado: 'Włączony: postój od {0} ({1})',
  gps_buraco: 'Włączony: brak sygnału GPS od {0}', gps_por_outro: 'Wstrzymany: zapisuje telefon ciężarówki ({0}).',
  gps_fora: 'Poza ciężarówką od {0}: GPS nic nie zaznacza.',
  gps_fora_pergunta: 'Jesteś poza ciężarówką. Gdy wrócisz, daj znać tutaj.',
  gps_voltei: 'Jestem z powrotem w ciężarówce', gps_sair: 'Wysiadam z ciężarówki',
  gps_sair_nota: 'Gdy jesteś poza ciężarówką, przemieszczanie się (pieszo, taksówką…) nie liczy się jako jazda.',
  gps_pergunta_parado: 'Postój od {0}: co robisz? Odpowiedź liczy się od tej godziny.',
  gps_estou_a_trabalhar: 'Pracuję', gps_ok: 'Jadę dalej',
  gps_quem_conduz: 'Ciężarówka jedzie: kto jest za kierownicą?', gps_vou_volante: 'Ja prowadzę',
  gps_vou_lado: 'Jadę obok', gps_passar_volante: 'Kierownica przekazana',
  gps_repouso_a_andar: 'Masz odpoczynek, a pojazd jedzie. Czy prowadzisz?', gps_estou_a_conduzir: 'Prowadzę',
  gps_nao_conduzo: 'Nie prowadzę (prom, pociąg…)',
  gps_pausa_interrompida: 'Przerwa została przerwana po {0}: liczą się tylko przerwy trwające co najmniej 15 min.',
  gps_lugar: 'Postój od {0} ({1}). Jeśli to odpoczynek, zaznacz go od tej godziny.',
  gps_lugar_em: 'Postój w {0} od {1} ({2}). Jeśli to odpoczynek, zaznacz go od tej godziny.',
  gps_mudar_repouso: 'Zmień na odpoczynek',
  km_proibido_561: 'Rozp. (WE) 561/2006, art. 10 ust. 1: zakazane, jeśli zagraża bezpieczeństwu ruchu drogowego',
  km_proibido_de: 'Fahrpersonalgesetz, § 3, oraz rozp. (WE) 561/2006, art. 10'
};
// ══ fim: Outras línguas ══
